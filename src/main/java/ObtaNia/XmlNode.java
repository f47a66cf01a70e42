package ObtaNia;

import java.util.Vector;

/**
 * A node of a tree, in two uses: an XML element (name, namespace, attributes, text and parent) for
 * AtomEntry, and a JSON value (name, value, type and children) for XPathDocument, written by
 * appendJson.
 */
public class XmlNode {
    public static final int TYPE_STRING = 0;
    public static final int TYPE_OBJECT = 1;
    public static final int TYPE_ARRAY = 2;

    public Vector attributes = new Vector();
    private XmlNode parent;
    private String name = "";
    private String uri = "";
    private String value = "";
    private int type = TYPE_STRING;
    private final Vector children = new Vector();

    public XmlNode() {
    }

    public XmlNode(String name, String value) {
        this(name, value, TYPE_STRING);
    }

    public XmlNode(String name, String value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public XmlNode(String name, int type, Vector children) {
        this(name, "", type);
        for (int i = 0; i < children.size(); i++)
            addChild((XmlNode) children.get(i));
    }

    /**
     * An element with its attributes and child elements; the qualified name is the prefix and the
     * local name, and the place in the source text (-1 where there is none) is not kept.
     */
    public XmlNode(XmlNode parent, String prefix, String localName, String uri, String qualifiedName,
            Vector attributes, Vector children, int start, int end) {
        this.parent = parent;
        init(prefix, localName, uri);
        this.attributes = attributes;
        for (int i = 0; i < children.size(); i++)
            addChild((XmlNode) children.get(i));
    }

    public void init(String prefix, String localName, String uri) {
        this.name = prefix.length() > 0 ? prefix + ":" + localName : localName;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return value;
    }

    public void setText(String text) {
        value = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public XmlNode getParent() {
        return parent;
    }

    public Vector getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public XmlNode getChild(int i) {
        return (XmlNode) children.get(i);
    }

    /** The first child element with this name, or null. */
    public XmlNode findChild(String name) {
        for (int i = 0; i < children.size(); i++) {
            if (getChild(i).name.equals(name))
                return getChild(i);
        }
        return null;
    }

    public void addChild(XmlNode child) {
        insertChild(child, children.size());
    }

    public void appendChild(XmlNode child) {
        addChild(child);
    }

    public void insertChild(XmlNode child, int position) {
        child.parent = this;
        children.insertElementAt(child, position);
    }

    public void removeChild(XmlNode child) {
        children.remove(child);
    }

    public void removeChildren(String name) {
        while (findChild(name) != null)
            removeChild(findChild(name));
    }

    public void clearChildren() {
        children.clear();
    }

    /**
     * Appends the node's value as JSON: an array or an object of the children, else a string
     * value in quotes, and an object or array value as the JSON text it holds (empty: {} or []).
     */
    public void appendJson(String indent, StringBuilder sb, boolean pretty) {
        boolean array = type == TYPE_ARRAY;
        if (children.size() == 0) {
            if (value == null)
                sb.append("null");
            else if (type == TYPE_STRING)
                sb.append('"').append(value).append('"');
            else if (value.length() > 0)
                sb.append(value);
            else
                sb.append(array ? "[]" : "{}");
            return;
        }
        String inner = pretty ? indent + "\t" : "";
        sb.append(array ? '[' : '{');
        for (int i = 0; i < children.size(); i++) {
            if (i > 0)
                sb.append(',');
            if (pretty)
                sb.append("\r\n").append(inner);
            if (!array)
                sb.append('"').append(getChild(i).name).append(pretty ? "\" : " : "\":");
            getChild(i).appendJson(inner, sb, pretty);
        }
        if (pretty)
            sb.append("\r\n").append(indent);
        sb.append(array ? ']' : '}');
    }
}
