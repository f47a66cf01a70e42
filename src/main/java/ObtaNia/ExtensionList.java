/*
 * Holds an ordered list of SequenceCodec entries and encodes them together as the content of one
 * element wrapped under tag 48. encode writes each entry into a scratch buffer in list order, then
 * wraps the result and copies it to the output. decode replaces the list with new entries, read
 * one after another until the nested content is used up.
 */
package ObtaNia;

import java.util.Vector;

class ExtensionList extends DerElement
{
  //-----------------------------------------------------------------------------------------------

  Vector items;

  //-----------------------------------------------------------------------------------------------

  public ExtensionList()
  {
    items = new Vector();
    tag = 48;
  }

//-------------------------------------------------------------------------------------------------
// public methods
//-------------------------------------------------------------------------------------------------

  /**
   *
   * Adds an extension instance to the collection.
   *
   * @param value An extension instance.
   *
   */
  public void addExtension(SequenceCodec value)
  {
    items.add(value);
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void encode(DerBuffer output) throws CryptoException
  {
    DerBuffer c = new DerBuffer();

    // Every item must be a SequenceCodec when written; any other type throws code 222.
    for (int i=0; i<items.size(); i++)
    {
      if (!(items.get(i) instanceof SequenceCodec))
        throw new CryptoException(222, "Type validation error in Extensions.");
      ((SequenceCodec)items.get(i)).writeTo(c);
    }

    c.wrap(tag);
    output.write(c.toByteArray());
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void decode(DerBuffer buffer) throws CryptoException
  {
    DerBuffer c = buffer.openNested();
    readHeader(c);

    // A new Vector is created here, so entries from an earlier decode or from addExtension are
    // dropped rather than kept alongside the decoded ones.
    items = new Vector();
    // An empty nested content skips the loop and leaves the list empty.
    while (!c.isAtEnd())
    {
      SequenceCodec entry = new SequenceCodec();
      entry.readFrom(c);
      items.add(entry);
    }

    c.closeNested();
  }
}
