/*
 * Writes entity set names as JSON shaped `{"d" : {"EntitySets" : [ ... ]}}`: header first, then
 * one quoted, encoded string per item, then the closing footer.
 */
package ObtaNia;

public class EntitySetJsonWriter extends ResponseWriter
{


  private int count = 0;


  @Override
  protected void writeHeader(String query, String acceptVersion){
    out.append("{\r\n");
    out.append("\"d\" : {\r\n");
    out.append("\"EntitySets\" : [\r\n");
  }


  @Override
  protected void writeItem(String val) {
    if (val == null) return;

    // `count` is never reset, so items after the first are preceded by `", "`. Null items are
    // skipped and do not advance it.
    if(count++ > 0) out.append(", ");
    out.append("\"").append(JsonEncoder.encode(val)).append("\"");
  }


  @Override
  protected void writeFooter(){
    out.append("\r\n" + "]");
    out.append("\r\n}");
    out.append("\r\n}");
  }


  @Override
  protected String contentType() {
    return "application/json;charset=utf-8";
  }


  @Override
  protected String version() {
    return "2.0";
  }

}
