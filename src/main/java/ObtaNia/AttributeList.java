/*
 * Keeps named attributes in insertion order and finds them by a linear scan using each entry's
 * matches test. Adding a name that already matches an entry, or setting a value on a name that
 * matches none, raises SqlException code 15.
 */
package ObtaNia;

import java.util.Vector;

class AttributeList
{
  private Vector<Attribute> entries = new Vector();
  
  public AttributeList() {}
  
  public void addEntry(String source, FunctionConfig type)
    throws SqlException
  {
    if (findEntry(source) != null) {
      throw new SqlException(15, MessageCatalog.duplicateEntryMessage(source));
    }
    Attribute e = new Attribute(source, type);
    this.entries.add(e);
  }
  
  public void setValue(String source, Object value)
    throws SqlException
  {
    Attribute e = findEntry(source);
    if (e == null) {
      throw new SqlException(15, MessageCatalog.missingEntryMessage(source));
    }
    e.setValue(value);
  }
  
  public Attribute findEntry(String source)
  {
    for (Attribute cur : this.entries) {
      if (cur.matches(source)) {
        return cur;
      }
    }
    return null;
  }
}
