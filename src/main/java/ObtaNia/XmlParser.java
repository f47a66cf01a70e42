package ObtaNia;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses XML text with the JDK's DOM parser into a tree of XmlNode elements, read from root. An
 * element with child elements keeps no text; xmlns declarations stay attributes, except the root
 * element's, which the owner is also given as its namespaces.
 */
public class XmlParser {
    public XmlNode root;
    private final FeedItemBase owner;
    private String namespace = "";

    /** The state is the caller's; the parser does not need it. */
    public XmlParser(FeedItemBase owner, Object state) {
        this.owner = owner;
    }

    /** The namespace of the elements the text leaves in none. */
    public void setNamespace(String uri) {
        namespace = uri;
    }

    public void parse(String xml, boolean namespaceAware, boolean validating) {
        Element element;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(namespaceAware);
            factory.setValidating(validating);
            element = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new RuntimeFailure("The XML could not be parsed: " + e.getMessage());
        }
        root = toNode(null, element);
        Vector namespaces = new Vector();
        for (int i = 0; i < root.attributes.size(); i++) {
            XmlAttribute a = (XmlAttribute) root.attributes.get(i);
            if (a.getPrefix().equals("xmlns") || a.getPrefix().length() == 0 && a.getName().equals("xmlns"))
                namespaces.add(new XmlNamespace(a.getName(), a.getValue()));
        }
        owner.setNamespaces(namespaces);
    }

    private XmlNode toNode(XmlNode parent, Element element) {
        Vector attributes = new Vector();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            String[] name = splitName(map.item(i).getNodeName());
            attributes.add(new XmlAttribute(name[1], name[0], "", map.item(i).getNodeValue()));
        }
        String[] name = splitName(element.getNodeName());
        XmlNode node = new XmlNode(parent, name[0], name[1], StringUtils.valueOrDefault(element.getNamespaceURI(), namespace),
                element.getNodeName(), attributes, new Vector(), -1, -1);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element)
                node.appendChild(toNode(node, (Element) child));
        }
        if (node.getChildCount() == 0)
            node.setText(element.getTextContent());
        return node;
    }

    /** The prefix (or "") and the local name of a qualified name. */
    private static String[] splitName(String qualifiedName) {
        int colon = qualifiedName.indexOf(':');
        return new String[] { qualifiedName.substring(0, Math.max(colon, 0)), qualifiedName.substring(colon + 1) };
    }
}
