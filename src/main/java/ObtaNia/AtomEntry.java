/*
 * Represents one Atom feed entry as a tree of XmlNode children under an entry node. The tree is
 * read and edited through slash-separated paths, where a "name@attr" segment selects an attribute.
 * The named getters and setters route to getValue, setValue or removeValue. The four
 * text-construct setters also maintain a type attribute through setAttributeType, falling back to
 * stored type codes when the element carries none. Edits that change the tree set dirty, and
 * getXml re-serializes through writeXml, writeChildren and writeContent only when dirty or no
 * cached text exists. parseXml replaces the tree and the cache together.
 */
package ObtaNia;

import java.util.Vector;

public class AtomEntry extends FeedItemBase {
    /**
     * Fallback type code, from 0 to 3 as in typeName, that getContentType returns when the content
     * element has no type attribute; it is set by setContentType.
     */
    private int contentType = 0;
    private int rightsType = 0;
    private int summaryType = 0;
    private int titleType = 0;
    /**
     * Index at which parseXml inserts the parsed root into parentNode; -1 means no insertion.
     */
    public int position = -1;
    /**
     * Root of the element tree that every path query starts from; the constructor guarantees it is
     * non-null.
     */
    protected XmlNode node = null;
    private XmlNode parentNode = null;
    /**
     * True when the tree has changed since xmlText was produced, which makes getXml serialize
     * again.
     */
    public boolean dirty = true;
    /**
     * Cached serialization, either passed to the constructor, passed to parseXml or built by
     * getXml.
     */
    private String xmlText = "";
    /**
     * XmlNamespace declarations that writeXml emits on the entry start tag.
     */
    private Vector namespaces = new Vector();

    /**
     * The title, content and link setters below treat an empty string as a removal, so new
     * AtomEntry("x") holds only a title element.
     */
    public AtomEntry(String title) {
        this(title, "", "");
    }

    public AtomEntry(String title, String description) {
        this(title, description, "");
    }

    public AtomEntry(String title, String description, String link) {
        this(null, null, -1, "");
        setTitle(title);
        setContent(description);
        setLinkHref(link);
    }

    public AtomEntry() {
        this(null, null, -1, "");
    }

    /**
     * A null node is replaced by a new empty "entry" element under parentNode. Non-empty text is
     * taken as already-serialized XML, so dirty starts false and getXml returns that text until an
     * edit occurs.
     */
    public AtomEntry(XmlNode node, XmlNode parentNode, int position, String text) {
        if (node == null)
            node = new XmlNode(parentNode, "", "entry", "", "entry", new Vector(), new Vector(), -1, -1);
        this.node = node;
        this.parentNode = parentNode;
        this.position = position;
        if (text.length() > 0)
            dirty = false;
        this.xmlText = text;
    }

    public XmlNode getNode() {
        return node;
    }

    public void setNamespaces(Vector nses) {
        this.namespaces = nses;
    }

    /**
     * Linear search by local name; returns the first match or null.
     */
    protected XmlAttribute findAttribute(Vector atts, String att) {
        for (int i = 0; i < atts.size(); i++) {
            if (((XmlAttribute)atts.elementAt(i)).getName().equals(att))
                return (XmlAttribute)atts.elementAt(i);
        }
        return null;
    }

    /**
     * Handles only a single "element@attr" query with no slashes. It returns -1 when the element
     * or the attribute is missing, and otherwise the parseType code of the attribute's value.
     */
    public int getAttributeType(String query) {
        XmlNode cur = node;
        String att = "";
        att = query.substring(query.indexOf("@") + 1);
        cur = cur.findChild(query.substring(0, query.indexOf("@")));
        if (cur == null || findAttribute(cur.attributes, att) == null)
            return -1;
        return parseType(findAttribute(cur.attributes, att).getValue());
    }

    /**
     * Walks one findChild per segment and returns "" as soon as one is missing. An "@" after the
     * first character of a segment splits off the attribute name. For "link@href", the path visits
     * link and returns its href value; for "author/name", it returns the text of name.
     */
    public String getValue(String query) {
        String[] parts = TextUtil.split(query, "/");
        String att = "";
        XmlNode cur = node;
        for (int i = 0; i < parts.length; i++) {
            String name = parts[i];
            if (name.indexOf("@") > 0) {
                att = name.substring(name.indexOf("@") + 1);
                name = name.substring(0, name.indexOf("@"));
            }
            cur = cur.findChild(name);
            if (cur == null)
                return "";
        }
        if (att.length() > 0) {
            if (findAttribute(cur.attributes, att) == null)
                return "";
            else
                return findAttribute(cur.attributes, att).getValue();
        }
        return cur.getText();
    }

    public String getAuthorEmail() {
        return getValue("author/email");
    }

    public String getAuthorName() {
        return getValue("author/name");
    }

    public String getAuthorUri() {
        return getValue("author/uri");
    }

    public String getCategoryLabel() {
        return getValue("category@label");
    }

    public String getCategoryScheme() {
        return getValue("category@scheme");
    }

    public String getCategoryTerm() {
        return getValue("category@term");
    }

    public String getContent() {
        return getValue("content");
    }

    /**
     * An explicit type attribute wins over the contentType field, so a parsed entry reports the
     * type its XML declares.
     */
    public int getContentType() {
        int ret = getAttributeType("content@type");
        if (ret == -1)
            ret = contentType;
        return ret;
    }

    public String getContributorEmail() {
        return getValue("contributor/email");
    }

    public String getContributorName() {
        return getValue("contributor/name");
    }

    public String getContributorUri() {
        return getValue("contributor/uri");
    }

    public String getCopyright() {
        return getValue("copyright");
    }

    public String getCreated() {
        return getValue("created");
    }

    public String getId() {
        return getValue("id");
    }

    public String getIssued() {
        return getValue("issued");
    }

    public String getLinkHref() {
        return getValue("link@href");
    }

    public String getLinkHreflang() {
        return getValue("link@hreflang");
    }

    public String getLinkLength() {
        return getValue("link@length");
    }

    public String getLinkRel() {
        return getValue("link@rel");
    }

    public String getLinkTitle() {
        return getValue("link@title");
    }

    public String getLinkType() {
        return getValue("link@type");
    }

    public String getModified() {
        return getValue("modified");
    }

    public String getPublished() {
        return getValue("published");
    }

    public String getRights() {
        return getValue("rights");
    }

    public int getRightsType() {
        int ret = getAttributeType("rights@type");
        if (ret == -1)
            ret = rightsType;
        return ret;
    }

    public String getSource() {
        return getValue("source");
    }

    public String getSummary() {
        return getValue("summary");
    }

    public int getSummaryType() {
        int ret = getAttributeType("summary@type");
        if (ret == -1)
            ret = summaryType;
        return ret;
    }

    public String getTitle() {
        return getValue("title");
    }

    public int getTitleType() {
        int ret = getAttributeType("title@type");
        if (ret == -1)
            ret = titleType;
        return ret;
    }

    public String getUpdated() {
        return getValue("updated");
    }

    /**
     * Returns "" while the entry has no child elements, even if xmlText holds text. Otherwise it
     * reuses the cache unless an edit or an empty cache forces writeXml.
     */
    public String getXml() {
        if (node == null || node.getChildCount() == 0)
            return "";
        if (dirty || xmlText == null || xmlText.length() <= 0) {
            TextBuffer buffBuild = new TextBuffer();
            writeXml(buffBuild);
            xmlText = buffBuild.toText();
        }
        dirty = false;
        return xmlText;
    }

    public void setAuthorEmail(String email) {
        setValue("author/email", email);
    }

    public void setAuthorName(String name) {
        setValue("author/name", name);
    }

    public void setAuthorUri(String uri) {
        setValue("author/uri", uri);
    }

    public void setCategoryLabel(String label) {
        setValue("category@label", label);
    }

    public void setCategoryScheme(String scheme) {
        setValue("category@scheme", scheme);
    }

    public void setCategoryTerm(String term) {
        setValue("category@term", term);
    }

    /**
     * Because getContentType runs after setValue, a type chosen earlier with setContentType, when
     * no content element existed, is written now. setContent("") removes the content element
     * through both removeValue and removeChildren.
     */
    public void setContent(String content) {
        setValue("content", content);
        setAttributeType("content@type", getContentType(), content.length() == 0);
    }

    /**
     * If no content element exists yet, only the field is stored, and setContent applies it later.
     */
    public void setContentType(int type) {
        contentType = type;
        setAttributeType("content@type", type, false);
    }

    public void setContributorEmail(String email) {
        setValue("contributor/email", email);
    }

    public void setContributorName(String name) {
        setValue("contributor/name", name);
    }

    public void setContributorUri(String uri) {
        setValue("contributor/uri", uri);
    }

    public void setCopyright(String copyright) {
        setValue("copyright", copyright);
    }

    public void setCreated(String created) {
        setValue("created", created);
    }

    public void setId(String id) {
        setValue("id", id);
    }

    public void setIssued(String issued) {
        setValue("issued", issued);
    }

    public void setLinkHref(String href) {
        setValue("link@href", href);
    }

    public void setLinkHreflang(String lang) {
        setValue("link@hreflang", lang);
    }

    public void setLinkLength(String length) {
        setValue("link@length", length);
    }

    public void setLinkRel(String rel) {
        setValue("link@rel", rel);
    }

    public void setLinkTitle(String title) {
        setValue("link@title", title);
    }

    public void setLinkType(String type) {
        setValue("link@type", type);
    }

    public void setModified(String modified) {
        setValue("modified", modified);
    }

    public void setPublished(String published) {
        setValue("published", published);
    }

    public void setRights(String rights) {
        setValue("rights", rights);
        setAttributeType("rights@type", getRightsType(), rights.length() == 0);
    }

    public void setRightsType(int type) {
        rightsType = type;
        setAttributeType("rights@type", type, false);
    }

    public void setSource(String source) {
        setValue("source", source);
    }

    public void setSummary(String summary) {
        setValue("summary", summary);
        setAttributeType("summary@type", getSummaryType(), summary.length() == 0);
    }

    public void setSummaryType(int type) {
        summaryType = type;
        setAttributeType("summary@type", type, false);
    }

    public void setTitle(String title) {
        setValue("title", title);
        setAttributeType("title@type", getTitleType(), title.length() == 0);
    }

    public void setTitleType(int type) {
        titleType = type;
        setAttributeType("title@type", type, false);
    }

    public void setUpdated(String updated) {
        setValue("updated", updated);
    }

    /**
     * Splits the query at "@" into element and attribute names. When removeIfEmpty is true, it
     * first removes the element from the entry. If the element is absent, it returns without
     * touching dirty. Otherwise it overwrites or adds the attribute with typeName(type), so an
     * unknown code such as 7 writes type="", which parseType later reads back as 0.
     */
    private void setAttributeType(String query, int type, boolean removeIfEmpty) {
        XmlNode cur = node;
        String att = "";
        att = query.substring(query.indexOf("@") + 1);
        query = query.substring(0, query.indexOf("@"));
        if (removeIfEmpty)
            node.removeChildren(query);
        if (cur.findChild(query) == null)
            return;
        cur = cur.findChild(query);
        XmlAttribute ats = null;
        ats = findAttribute(cur.attributes, att);
        if (ats == null) {
            ats = new XmlAttribute(att, "", "", typeName(type));
            cur.attributes.add(ats);
        } else
            ats.value = typeName(type);
        dirty = true;
    }

    /**
     * An empty value is routed to removeValue. Otherwise missing elements along the path are
     * created in the Atom namespace and appended. For example, setValue("author/name", "Ann") on
     * an empty entry creates author, then name, then sets the text "Ann".
     */
    public void setValue(String query, String value) {
        String[] parts;
        if (value.length() == 0) {
            removeValue(query);
            return;
        }
        parts = TextUtil.split(query, "/");
        XmlNode cur = node;
        String att = "";
        for (int i = 0; i < parts.length; i++) {
            String name = parts[i];
            if (name.indexOf("@") > 0) {
                att = name.substring(name.indexOf("@") + 1);
                name = name.substring(0, name.indexOf("@"));
            }
            if (cur.findChild(name) != null)
                cur = cur.findChild(name);
            else {
                XmlNode newNode = new XmlNode();
                newNode.init("", name, "http://www.w3.org/2005/Atom/");
                cur.appendChild(newNode);
                cur = cur.findChild(name);
            }
        }
        if (att.length() > 0) {
            XmlAttribute a = null;
            a = findAttribute(cur.attributes, att);
            if (a == null) {
                a = new XmlAttribute(att, "", "", value);
                cur.attributes.add(a);
            } else
                a.value = value;
            dirty = true;
        } else {
            cur.setText(value);
            dirty = true;
        }
    }

    /**
     * Follows the path without creating anything, and returns with dirty unchanged if any element
     * is missing. For an attribute query, it removes only that attribute. It returns early with
     * dirty unchanged if that attribute is missing.
     */
    private void removeValue(String query) {
        String[] parts = TextUtil.split(query, "/");
        XmlNode cur = node;
        String att = "";
        for (int i = 0; i < parts.length; i++) {
            String name = parts[i];
            if (name.indexOf("@") > 0) {
                att = name.substring(name.indexOf("@") + 1);
                name = name.substring(0, name.indexOf("@"));
            }
            if (cur.findChild(name) == null)
                return;
            cur = cur.findChild(name);
        }
        if (att.length() > 0) {
            XmlAttribute a = null;
            a = findAttribute(cur.attributes, att);
            if (a == null)
                return;
            cur.attributes.remove(a);
        }
        // walk up, dropping elements left empty by the removal
        for (int i = parts.length - 1; i >= 0 && cur.getChildCount() == 0; i--) {
            // The check ignores text, so a text leaf such as name in "author/name" is itself
            // removed, and author then goes too if nothing else remains in it. Climbing is capped
            // at the number of path segments, and it stops at the first element that keeps
            // children or a non-type attribute.
            if (cur.attributes.size() == 0 || hasOnlyTypeAttributes(cur.attributes)) {
                XmlNode emptyNode = cur;
                cur = cur.getParent();
                cur.removeChild(emptyNode);
            } else
                break;
        }
        dirty = true;
    }

    /**
     * Returns true for an empty vector, so elements that carry only a type attribute count as
     * empty and can be removed.
     */
    private boolean hasOnlyTypeAttributes(Vector a) {
        boolean ret = true;
        for (int i = 0; i < a.size(); i++) {
            if (!((XmlAttribute) (a.get(i))).getName().equals("type"))
                ret = false;
        }
        return ret;
    }

    /**
     * Replaces the tree with the parsed root and caches xml as the current serialization. When
     * position is set, parentNode must be non-null, because the new root is inserted into it at
     * that index.
     */
    public void parseXml(String xml) {
        XmlParser xmlParser = new XmlParser(this, new Object());
        xmlParser.setNamespace("http://www.w3.org/2005/Atom/");
        xmlParser.parse(xml, true, false);
        if (position > -1) {
            parentNode.insertChild(xmlParser.root, position);
        }
        node = xmlParser.root;
        xmlText = xml;
        dirty = false;
    }

    /**
     * A standalone entry, one with no parentNode, gets an XML declaration and no indent; otherwise
     * the entry is indented by one tab. A namespace whose prefix is "xmlns" is written as the
     * default xmlns="..." declaration; any other prefix becomes xmlns:prefix. The entry node's own
     * attributes are not written.
     */
    public void writeXml(TextBuffer sb) {
        String indent = "";
        if (parentNode == null) {
            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        } else
            indent = "\t";
        sb.append("\r\n" + indent + "<entry");
        for (int i = 0; i < namespaces.size(); i++) {
            XmlNamespace ns = (XmlNamespace) namespaces.get(i);
            sb.append(" xmlns");
            if (!ns.getPrefix().equals("xmlns")) {
                sb.append(":");
                sb.append(ns.getPrefix());
            }
            sb.append("=\"");
            sb.append(ns.getUri());
            sb.append("\"");
        }
        sb.append(">");
        writeChildren(node, sb, indent + "\t");
        sb.append("\r\n" + indent + "</entry>");
    }

    /**
     * Writes each child on a new CRLF line, with attribute values escaped in quotes. A childless,
     * textless element is self-closed. An element with children recurses one tab deeper and puts
     * its closing tag on its own line, and any text it also has is not written. A text-only
     * element closes on the same line.
     */
    private void writeChildren(XmlNode node, TextBuffer sb, String indent) {
        for (int i = 0; i < node.getChildCount(); i++) {
            XmlNode cur = node.getChild(i);
            sb.append("\r\n" + indent + "<" + cur.getName());

            for (int j = 0; j < cur.attributes.size(); j++) {
                XmlAttribute attr = (XmlAttribute)cur.attributes.elementAt(j);
                String name = "";
                if (attr.getPrefix().length() > 0)
                    name = attr.getPrefix() + ":" + attr.getName();
                else
                    name = attr.getName();
                sb.append(" " + name
                        + "=" + "\"" + escapeXml(attr.getValue(), true) + "\"");
            }
            if (cur.getChildCount() == 0 && cur.getText().length() == 0) {
                sb.append("/>");
            } else {
                sb.append(">");
                if (cur.getChildCount() > 0) {
                    writeChildren(cur, sb, indent + "\t");
                    sb.append("\r\n" + indent + "</" + cur.getName() + ">");
                } else if (cur.getText().length() > 0) {
                    writeContent(cur, sb);
                    sb.append("</" + cur.getName() + ">");
                }
            }
        }
    }

    /**
     * Chooses the output form from the type attribute: text and html are escaped, xhtml is wrapped
     * when needed, and other types go out raw.
     */
    private void writeContent(XmlNode node, TextBuffer sb) {
        String cont = "";
        // Text without a type attribute is Atom's default, escaped text.
        if (findAttribute(node.attributes, "type") == null) {
            sb.append(escapeXml(node.getText(), false));
        } else {
            switch (parseType(findAttribute(node.attributes, "type").getValue())) {
                case 0:
                    sb.append(escapeXml(node.getText(), false));
                    break;
                case 1:
                    sb.append(escapeXml(node.getText(), false));
                    break;
                case 2:
                    cont = node.getText();
                    // Wraps unless "div" occurs and the first ">" does not come before it.
                    // "<div>hi</div>" is kept as is, because ">" is at 4 and "div" is at 1.
                    // "<p>hi</p>" is wrapped. "a div" is also wrapped, because indexOf(">") is -1.
                    if (cont.indexOf("div") < 0 || cont.indexOf(">") < cont.indexOf("div"))
                        cont = "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + cont + "</div>";
                    sb.append(cont);
                    break;
                // Type 3 (application/xml) and an unknown type are written out raw.
                case 3:
                    sb.append(node.getText());
                    break;
                default:
                    sb.append(node.getText());
                    break;
            }
        }
    }

    /**
     * Always escapes &, < and >, and escapes double quotes only in attributes; apostrophes pass
     * through. Double quotes are safe to leave in attributes only because writeChildren delimits
     * attribute values with double quotes.
     */
    private static String escapeXml(String in, boolean isAttribute) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                // Outside attributes, this case falls through to default and appends the quote
                // unchanged.
                case '\"':
                    if (isAttribute) {
                        sb.append("&quot;");
                        break;
                    }
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
    
    /**
     * Inverse of parseType for the codes 0 to 3; any other code maps to an empty string.
     */
    private String typeName(int type) {
        switch (type) {
            case 0:
                return "text";
            case 1:
                return "html";
            case 2:
                return "xhtml";
            case 3:
                return "application/xml";
            default:
                return "";
        }
    }

    /**
     * Comparison ignores case. "text", an empty string and any other unrecognized value, including
     * MIME types other than application/xml, all give 0.
     */
    private int parseType(String type) {
        if (type.equalsIgnoreCase("html"))
            return 1;
        else if (type.equalsIgnoreCase("xhtml"))
            return 2;
        else if (type.equalsIgnoreCase("application/xml"))
            return 3;
        else {
            return 0;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
