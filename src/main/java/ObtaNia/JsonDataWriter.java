/*
 * Streams query results as a JSONP call. writeHeader picks the current table, collects its column
 * names and types, and opens the callback with a data array. Each writeItem then appends one array
 * of escaped attribute values in column order. writeFooter closes the data and writes parallel
 * columnnames and columntypes arrays. columnNames, columnTypes, hasWildcard and first are shared
 * across these calls, so the header must come before any items, and the footer last. The buffer is
 * flushed after every item, the footer and any error.
 */
package ObtaNia;

import java.util.Hashtable;
import java.util.Vector;

public class JsonDataWriter extends TextResultWriter implements ResultWriter {
  public static final String MIME_TYPE = "application/javascript";

  /**
   * Taken from the node on the first writeHeader when nothing was assigned; collectColumns reads
   * its first child.
   */
  public DataItem document = null;
  private TableInfo currentTable = null;


  private boolean hasWildcard = false;
  private Vector columnNames = new Vector();
  private Hashtable columnTypes = new Hashtable();
  /**
   * True until the first row is written; it decides whether a comma precedes the next row array.
   */
  private boolean first = true;

  public JsonDataWriter() {
  }

  @Override
  public void writeItem(Node node, DataItem doc) throws EvaluationException {
    if(!this.first)
      buffer.append(",");
    buffer.append("[");

    // With a "*" column, each item's attribute names not yet known are appended in first-seen
    // order. Because the list grows as rows arrive, an earlier row can hold fewer values than the
    // column list written in the footer.
    if(hasWildcard) {
        Vector attrs = doc.getAttributeNames(null, false);

        for(int i = 0; i < attrs.size(); i++) {
          if(!columnNames.contains(attrs.get(i)))
             columnNames.add(attrs.get(i));
        }
    }

    for(int i = 0; i < columnNames.size(); i++) {
        if(i > 0)
            buffer.append(",");

        buffer.append("\"");
       // Values are looked up by the lowercased column names that collectColumns stores.
       buffer.append(escape(doc.getAttribute((String) columnNames.get(i))));
        buffer.append("\"");
    }

    buffer.append("]");
    this.first = false;

    super.flush(node);
  }

  @Override
  public void writeHeader(Node node) throws EvaluationException {
    if(document == null)
        document = node.getDocument();

    // An open table on the context stack wins; otherwise the document's _opname attribute names
    // the table in the context's tables map.
    if(node.context.tableStack.size() > 0) {
        TableRef table = (TableRef) node.context.tableStack.peek();

        if(table != null)
             currentTable = table.getTable();
    } else {
        String tableid = document.findAttribute("_opname", false);

        if(tableid != null)
             currentTable = (TableInfo) node.context.tables.get(tableid);
    }

    collectColumns();

    // The callback is reduced to safe identifier characters before it opens the call.
    buffer.append(callbackName(node.context.callback));
    buffer.append("({\"data\":[");
  }

  @Override
  public void writeFooter(Node node) throws EvaluationException {
    buffer.append("],");
    buffer.append("\"columnnames\":[");

    for(int i = 0; i < columnNames.size(); i++) {
        if(i > 0)
            buffer.append(",");

        buffer.append("\"");
        buffer.append(escape(columnNames.get(i).toString()));
        buffer.append("\"");
    }

    buffer.append("],\"columntypes\":[");

    for(int i = 0; i < columnNames.size(); i++) {
        if(i > 0)
            buffer.append(",");

        // Columns without a recorded type are reported as "string".
        String type = "string";
        String s = (String) columnNames.get(i);

        if(columnTypes.containsKey(s))
              type = (String) columnTypes.get(s);

        buffer.append("\"");
        buffer.append(escape(type));
        buffer.append("\"");
    }
    
    buffer.append("]})");

    super.flush(node);
  }

  @Override
  public void writeError(Node node, EvaluationException ex) throws EvaluationException {
    // The base class error output is wrapped in the same callback parentheses as normal data.
    buffer.append(callbackName(node.context.callback));
    buffer.append("(");

    super.writeError(node, ex);

    buffer.append(")");

    super.flush(node);
  }

  /**
   * Keeps only letters, digits, '_', '$' and '.', dropping everything else: "my-cb(1)" becomes
   * "mycb1". Because String.valueOf maps null to "null", a null callback yields the name null.
   */
  private static String callbackName(Object callback) {
    String s = String.valueOf(callback);
    StringBuilder name = new StringBuilder(s.length());

    for(int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);

        if(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.')
            name.append(c);
    }

    return name.toString();
  }

  private void collectColumns()
       throws EvaluationException {
    if(currentTable == null)
      return;

    Vector exprs = new Vector();

    // A non-empty selected-column list takes precedence over the table's full column list.
    if(currentTable.selectedColumns != null && currentTable.selectedColumns.size() > 0) {
        exprs = currentTable.selectedColumns;
    } else if(currentTable.columns != null)
         exprs = currentTable.columns;

    for(int i = 0; i < exprs.size(); i++) {
        ColumnInfo e = (ColumnInfo) exprs.get(i);
        // Names are lowercased. A "*" entry only turns on wildcard mode and is not itself a
        // column.
        String s = e.name.toLowerCase();

        if(s.equals("*")) {
             hasWildcard = true;
            continue;
        }

         columnNames.add(s);

        if(e.type != null && e.type.length() > 0)
             columnTypes.put(s, e.type);
    }

    // If the first child item carries attributes matching prov:*@type, these replace the column
    // list entirely. Types already recorded from the table are kept, and others come from the
    // attribute values.
    if(document.getChildren().size() > 0) {
        DataItem doc = (DataItem) document.getChildren().elementAt(0);
        Vector typeattrs = doc.findAttributeNames("prov:*@type");

        if(typeattrs.size() > 0) {
             columnNames.clear();

            for(int i = 0; i < typeattrs.size(); i++) {
                String t = (String) typeattrs.elementAt(i);
                // strip the "prov:" prefix and the "@type" suffix
                String n = t.substring(5, t.length() - 5);
                 columnNames.add(n);
                
               if(!columnTypes.containsKey(n))
                      columnTypes.put(n, doc.getAttribute(t));
            }
        }
    }
  }
}
