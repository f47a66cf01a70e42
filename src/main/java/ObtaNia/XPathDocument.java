/*
 * Builds a tree of `XmlNode` roots from slash-separated paths whose segments may carry a numeric
 * predicate such as `b[1]`, then renders those roots as JSON. `addNode` walks a path using the
 * `current` field as a cursor. It starts at a root matched by name, or creates one, and then
 * descends into matching children or creates them. A repeated element turns an existing node into
 * an array or adds `Row` elements. `current` is reset to null after every path, including failed
 * ones, so each call starts again from the roots. `rowMode` changes how repeats and `Row` segments
 * are shaped, `escapeValues` controls escaping of string values, and `pretty` is passed through to
 * the JSON output.
 */
package ObtaNia;

import java.util.Vector;

public class XPathDocument {


  private Vector roots;
  private XmlNode current;
  protected boolean escapeValues = false;
  protected boolean rowMode = false;
  protected boolean pretty  = true;


  public XPathDocument() {
    roots = new Vector();
  }


  /**
   * Names and values pair up by index. Mismatched sizes leave the document empty, and null entries
   * become `""`.
   */
  public XPathDocument(Vector names, Vector values) {
    roots = new Vector();

    if (names.size() != values.size()) {
      return;
    }

    for (int i=0; i<names.size(); ++i) {
      try {
        // Any failure on one pair is swallowed, including the unchecked `PathRuntimeException`
        // from `addNode`, so the remaining pairs still load.
        addValue(StringUtils.valueOrDefault((String)names.get(i),""),StringUtils.valueOrDefault((String)values.get(i),""));
      }
      catch (Exception e) { }
    }
  }


  public void setEscapeValues(boolean b) {
    escapeValues = b;
  }


  public void setRowMode(boolean b) {
    rowMode = b;
  }


  public void setPretty(boolean b) {
    pretty = b;
  }


  public void addPath(String xpath)throws EvaluationException {
    addTypedValue(xpath,"",XmlNode.TYPE_STRING);
  }


  public void addValue(String xpath, String value)throws EvaluationException {
    addTypedValue(xpath,value,XmlNode.TYPE_STRING);
  }


  public void addTypedValue(String path, String value, int type)  throws EvaluationException {
    addNode(path,value,type,true);
  }


  /**
   * `fFirst` matters only outside `rowMode`, when a new array-typed leaf is created. With `fFirst`
   * false and a non-empty value, the node holds the value itself. Otherwise the value goes into an
   * unnamed child.
   */
  public void addNode(String path, String value, int type, boolean fFirst) throws EvaluationException {
    try {
      String[] args = StringUtils.split(path,false,'/');

      // String values are escaped only when `escapeValues` is set, and object values are trimmed.
      // Null or empty values are left unchanged.
      if (!StringUtils.isEmpty(value)) {
        if (type == XmlNode.TYPE_STRING) {
          value = escapeIfNeeded(value);
        }
        else if (type == XmlNode.TYPE_OBJECT) {
          value = value.trim();
        }
      }

      for (int i=0; i<args.length; ++i) {
        String cur = args[i];

        // Empty segments create no node. `last` is still judged against the full array, so if the
        // array ends with an empty segment, no segment is treated as last.
        if (cur.equals("")) {
          continue;
        }

        boolean last = (i == args.length - 1);
        String name  = stripPredicate(cur);

        int predIndex = 0;
        // `predIndex` is 0 without a bracket, or when the bracket is the first character. For
        // example, `item[2]` gives name `item` and index 2.
        if (cur.indexOf('[') > 0) {
          predIndex = parsePredicateIndex(cur);
        }

        // A null cursor means this is the first named segment, so it selects or creates a root.
        if (current == null) {
          // find root
          for (int r=0; r<roots.size(); ++r) {
            if ( ((XmlNode)roots.get(r)).getName().equals(name)) {
              current = (XmlNode)roots.get(r);
              break;
            }
          }
          if (current == null) {
            // create root and continue
            current = new XmlNode(name, "");
            if (last) {
              // An array-typed single-segment path stores its value in an unnamed child. For
              // example, `/tags` with `"x"` gives root `tags` holding one element `"x"`.
              if (type == XmlNode.TYPE_ARRAY && value != null) {
                XmlNode n = new XmlNode("", value);
                current.addChild(n);
              }
              else {
                current.setValue(value);
              }
              current.setType(type);
            }
            else {
              // a following Row segment makes the root an array
              if (rowMode && type <= XmlNode.TYPE_STRING) {
                if (stripPredicate(args[i+1]).equals("Row")) {
                  current.setType(XmlNode.TYPE_ARRAY);
                }
                else {
                  current.setType(XmlNode.TYPE_OBJECT);
                }
              }
            }
            roots.add(current);
          }
          else {

            // On an existing root, an array-typed path with a positive predicate appends another
            // element. That element is wrapped in a new `Row` when the root already holds `Row`
            // children.
            if (type == XmlNode.TYPE_ARRAY && predIndex > 0) {
              // append the value as a new element of the existing root
              XmlNode n = new XmlNode("", value);
              if (current.getChildren().size() > 0 && current.getChild(0).getName().equals("Row")) {
                XmlNode row  = new XmlNode("Row","",XmlNode.TYPE_ARRAY);
                row.addChild(n);
                current.addChild(row);
              }
              else {
                current.addChild(n);
              }
            }
            else {
              // only a typed last segment changes the root's type
              if (last && type > XmlNode.TYPE_STRING) {
                current.setType(type);
              }
            }
          }
        }
        else {

          // current is set, we have to search it for this value
          boolean hasChild  = false;
          int index         = -1;
          int found         = -1;

          // The scan counts same-named children until `index` reaches `predIndex`. `found` ends at
          // the last matching child. For example, children `b`,`b` with `b[1]` give `index` 1 and
          // `found` 1. For array-typed leaves (other than `Row`), or for array children in
          // `rowMode`, `index` instead becomes that child's element count minus one.
          for (int j=0; index<predIndex && j<current.getChildren().size(); ++j) {
            if ( current.getChild(j).getName().equals(name)) {
              hasChild  = true;
              found     = j;
              if (last && ( ( type == XmlNode.TYPE_ARRAY && !name.equals("Row") ||  (rowMode && current.getChild(j).getType() == XmlNode.TYPE_ARRAY )))) {
                index = current.getChild(j).getChildren().size() - 1;
              }
              else {
                ++index;
              }
            }
          }

          if (rowMode) {
            if (!hasChild) {
              // add child
              XmlNode n = new XmlNode(name, (last ? value : ""), type);

              if (current.getName().equals("Row")) {
                current.setType(XmlNode.TYPE_OBJECT);
              }
              current.addChild(n);
              current = n;
            }
            else {
              // The requested occurrence exists. The cursor moves into it, and a last segment
              // overwrites its value.
              if ((index == predIndex)) {
                // already have.

                if (last) {
                  current = current.getChild(found);
                  current.setValue(value);
                }
                else {
                  current = current.getChild(found);
                }
              }
              else {
                // A matching child must exist before a further occurrence can be added.
                if (found < 0 || found >= current.getChildren().size()) {
                  throw new EvaluationException("Invalid Xpath","XPath index is invalid.  You have skipped a repeated element.");
                }
                XmlNode n = current.getChild(found);

                if (last) {
                  // A repeated scalar leaf becomes an array. Its old value moves into an unnamed
                  // child and the new value is appended, unless the first child is a `Row`.
                  if (n.getChildren().size() == 0 && n.getType() != XmlNode.TYPE_ARRAY) {
                    XmlNode newN = new XmlNode("",n.getValue(),n.getType());
                    n.setValue("");
                    n.setType(XmlNode.TYPE_ARRAY);
                    n.addChild(newN);
                  }
                  if (!n.getChild(0).getName().equals("Row")) {
                    XmlNode newNode = new XmlNode("",value,type);
                    n.addChild(newNode);
                  }
                }
                else {
                  // A repeated `Row` segment adds a new `Row` under the cursor. The `Row` is an
                  // object unless the caller passed a higher type, and a last segment stores its
                  // value inside the `Row`.
                  if (name.equals("Row")) {
                    int t = XmlNode.TYPE_OBJECT;
                    if (type >= XmlNode.TYPE_OBJECT) {
                      t = type;
                    }
                    XmlNode row  = new XmlNode("Row","",t);
                    if (last) {
                      XmlNode newNode = new XmlNode("",value,type);
                      row.addChild(newNode);
                    }
                    current.addChild(row);
                    current = row;
                  }
                  else if (!n.getChild(0).getName().equals("Row")) {
                    // The first repeat of a plain element moves its existing children into a first
                    // `Row` and turns the element into an array. A second, empty `Row` then
                    // becomes the cursor, giving `[ {old}, {} ]`.
                    XmlNode row  = new XmlNode("Row",XmlNode.TYPE_OBJECT,new Vector(n.getChildren()));
                    n.clearChildren();
                    n.setType(XmlNode.TYPE_ARRAY);
                    n.addChild(row);
                    row = new XmlNode("Row","",XmlNode.TYPE_OBJECT);
                    n.addChild(row);
                    current = row;
                  }
                  else {
                    // A predicate equal to the number of `Row`s appends a new `Row`. Any other
                    // predicate descends into the last `Row`.
                    if (predIndex == n.getChildren().size()) {
                      XmlNode row  = new XmlNode("Row","",XmlNode.TYPE_ARRAY);
                      n.addChild(row);
                      current = row;
                    }
                    else {
                      current = n.getChild(n.getChildren().size() - 1);
                    }
                  }
                }
              }
            }
          }
          else {
            if (!hasChild) {
            	XmlNode n = null;
              // A new array-typed leaf forces its parent to be an object.
              if (last && type == XmlNode.TYPE_ARRAY && value != null) {
                current.setType(XmlNode.TYPE_OBJECT);

                if (!fFirst && !StringUtils.isEmpty(value)) {
                  n = new XmlNode(name,value,type);
                }
                else {
                  n = new XmlNode(name,"",type);
                  XmlNode n2 = new XmlNode("",value);
                  n.addChild(n2);
                }
              }
              else {
                // Adding a `Row` wraps each non-`Row` sibling into a `Row` array holding a copy of
                // it. An object parent becomes an array, and the new `Row` is typed at least as an
                // object.
                if ( name.equals("Row") ) {
                  for (int k=0; k<current.getChildren().size(); ++k) {
                    if (!current.getChild(k).getName().equals("Row")) {
                      XmlNode sibling = current.getChild(k);
                      n = new XmlNode(sibling.getName(),sibling.getValue(),sibling.getType());
                      sibling.setName("Row");
                      sibling.setValue("");
                      sibling.setType(XmlNode.TYPE_ARRAY);
                      sibling.addChild(n);
                    }
                  }
                  if (current.getType() == XmlNode.TYPE_OBJECT) {
                    current.setType(XmlNode.TYPE_ARRAY);
                  }
                  n = new XmlNode(name,(last ? value : ""), (type < XmlNode.TYPE_OBJECT ? XmlNode.TYPE_OBJECT : type));
                }
                else if(last) {
                	if (type == XmlNode.TYPE_ARRAY) {
                		current.setType(XmlNode.TYPE_OBJECT);
                	}
                  n = new XmlNode(name, value, type);
                }
                else {
                  // An intermediate child under a `Row` makes that `Row` an object.
                  if (current.getName().equals("Row")) {
                    current.setType(XmlNode.TYPE_OBJECT);
                  }
                  n = new XmlNode( name, "", XmlNode.TYPE_OBJECT );
                }
              }
              // add node, make it current
              current.addChild(n);
              current = n;

            }
            else {
              if (index == predIndex) {
                // already have.
                if (last) {
                  current = current.getChild(found);
                  current.setValue(value);
                }
                else {
                  current = current.getChild(found);
                }
              }
              else if (index == predIndex - 1) {
                // one over, add it

                XmlNode n = current.getChild(found);

                XmlNode row;
                if (name.equals("Row")) {
                  row  = new XmlNode("Row","", (type < XmlNode.TYPE_OBJECT ? XmlNode.TYPE_OBJECT : type) );
                  if (last) {
                    XmlNode newNode = new XmlNode("",value,type);
                    row.addChild(newNode);
                  }
                  current.addChild(row);
                  current = row;
                }
                else {
                  // An array-typed leaf appends its value to the existing array. The value is
                  // wrapped in a `Row` when the array already holds `Row`s.
                  if (last && type == XmlNode.TYPE_ARRAY) {
                    XmlNode source = current.getChild(found);
                    row = null;
                    if (source.getChildren().size() > 0 && source.getChild(0).getName().equals("Row")) {
                      int t = XmlNode.TYPE_ARRAY;
                      row  = new XmlNode("Row","",t);
                      row.addChild(new XmlNode("",value));
                    }
                    else {
                      row = new XmlNode("",value);
                    }
                    current.getChild(found).addChild(row);
                  }
                  else {
                    // Example: `addValue("/a/b","1")` then `addValue("/a/b[1]","2")` turns `b`
                    // into an array with unnamed children `"1"` and `"2"`.
                    if (last && n.getChildren().size() == 0 && n.getType() != XmlNode.TYPE_ARRAY) {
                      XmlNode newN = new XmlNode("",n.getValue(),n.getType());
                      n.setValue("");
                      n.setType(XmlNode.TYPE_ARRAY);
                      n.addChild(newN);
                      newN = new XmlNode("",value,type);
                      n.addChild(newN);
                    }
                    else {
                      row  = new XmlNode(name,(last ? value : ""),(last ? type : XmlNode.TYPE_OBJECT));
                      current.addChild(row);
                      current = row;
                    }
                  }
                }
              }
              else {
                // Predicates further ahead only retype the matched child when they are on the last
                // segment. On an intermediate segment they are rejected.
                if (last) {
                  current = current.getChild(found);
                  current.setType(type);
                }
                else {
                  throw new EvaluationException("Invalid Xpath","XPath index is invalid.  You have skipped a repeated element.");
                }
              }
            }
          }
        }
      }
      // Clearing the cursor lets the next path start from the roots.
      current = null;
    }
    catch(EvaluationException e) {
      // Failures leave the method as unchecked PathRuntimeException carrying the details, never as
      // EvaluationException; the next path starts again from the roots.
      current = null;
      throw new PathRuntimeException("Error adding XPath: " + e.getDetails());
    }
    return;
  }


  /**
   * Takes the text between the first `[` and the first `]` as the index. Without both brackets the
   * index is 0. Text that fails to parse raises `EvaluationException`, which `addNode` turns into
   * `PathRuntimeException`.
   */
  private int parsePredicateIndex(String cur) throws EvaluationException{
    int start = cur.indexOf('[');
    int end   = cur.indexOf(']');

    int predIndex = -1;
    String pred = "0";
    if (start >= 0 && end >= 0) {
      pred = cur.substring(start+1, end);
    }

    try { predIndex = StringUtils.toInt(pred); }
    catch(Exception e) {
      throw new EvaluationException("JsonWriter Error", "Illegal XPath, predicate only supports indicies. XPath=" + cur );
    }

    return predIndex;
  }


  private String escapeIfNeeded(String val) {
    if (val == null) {
      return val;
    }
    else if (escapeValues) {
      return StringUtils.escape(val);
    }
    return val;
  }


  private String stripPredicate(String cur) {

    // The name is everything before the first `[`. A segment without a bracket is returned whole.
    int start = cur.indexOf('[');
    if (start >= 0) {
      return cur.substring(0,start);
    }
    return cur;
  }


  public String toString() {
    StringBuilder sb = new StringBuilder();

    for (int i=0; i<roots.size(); ++i)
      ((XmlNode)roots.get(i)).appendJson("", sb, pretty);

    // A document that renders as only `[]` or `{}` is reported as an empty string.
    if (sb.toString().equals("[]") || sb.toString().equals("{}")) return "";
    return sb.toString();
  }


  public static void printSample(String[] a) {
    try {
      XPathDocument doc = new XPathDocument();

      // Adds a single empty string root and prints the rendered JSON, or the error details if
      // adding fails.
      doc.addTypedValue("/prim", "", XmlNode.TYPE_STRING);
      System.out.println(doc.toString());
    }
    catch (EvaluationException e) {
      System.out.println(e.getDetails());
    }
  }
}
