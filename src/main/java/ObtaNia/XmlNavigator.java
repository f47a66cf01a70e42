package ObtaNia;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Walks a parsed XML document by paths such as "/Envelope/Body/[1]/ITEMS/[2]/NAME": a name step
 * goes to the first child element of that local name (prefixes and namespaces are ignored), a
 * "[n]" step to the n-th child element, counted from 1; "/" is the root element.
 */
public class XmlNavigator
{
	private Element root;
	private Element current;
	protected boolean preserveWhitespace = false;

	public void setInput(String xml)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for getLocalName; without it, DOM returns null for
			// element local names.
			factory.setNamespaceAware(true);
			// A document with any DOCTYPE fails to parse and gives error 101.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			current = root;
		}
		catch (Exception e)
		{
			// Any parser or setup failure is reported as error 101.
			throw new EncodeException(101, "Invalid XML: " + CryptoException.describe(e));
		}
	}

	/** Forgets the document. */
	public void clearDocument()
	{
		root = null;
		current = null;
	}

	public boolean exists(String path)
	{
		return find(path) != null;
	}

	public void select(String path)
	{
		Element found = find(path);
		if (found == null)
			throw new EncodeException(102, "XPath not found: " + path);
		current = found;
	}

	public String getLocalName()
	{
		return current.getLocalName();
	}

	/** The text of the selected element, trimmed unless white space is preserved. */
	public String getText()
	{
		String text = current.getTextContent();
		// getTextContent joins the text of all descendants, not only of direct text children.
		return preserveWhitespace ? text : text.trim();
	}

	public int getChildCount()
	{
		int count = 0;
		for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
				count++;
		}
		return count;
	}

	private Element find(String path)
	{
		Element at = null;
		// Empty steps are skipped, so "//Envelope" and "/Envelope/" find the same element as
		// "/Envelope".
		for (String step : path.split("/"))
		{
			if (step.length() == 0)
				continue;
			if (at == null)
			{
				// The first step must name the root: "/Body" on an Envelope document finds
				// nothing.
				if (root == null || !step.equals(root.getLocalName()))
					return null;
				at = root;
				continue;
			}
			boolean indexed = step.startsWith("[") && step.endsWith("]");
			// A non-numeric "[x]" throws NumberFormatException; "[0]" or a negative index finds
			// nothing.
			int n = indexed ? StringUtils.toInt(step.substring(1, step.length() - 1)) : 1;
			// A name step always takes the first child element of that name.
			at = n < 1 ? null : nth(at, indexed ? null : step, n);
			if (at == null)
				return null;
		}
		// A path with no steps, such as "/", gives the root.
		return at == null ? root : at;
	}

	private static Element nth(Element parent, String name, int index)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// Only matching elements count down the index, so index 2 gives the second match.
			if (n instanceof Element && (name == null || name.equals(n.getLocalName())) && --index == 0)
				return (Element) n;
		}
		return null;
	}

	/** The path of the selected element: the root's name, then "[n]" steps. */
	public String getPath()
	{
		String path = "";
		// Each level's index counts the preceding sibling elements of any name, so the path holds
		// only "[n]" steps.
		for (Element e = current; e != root; e = (Element) e.getParentNode())
		{
			int n = 1;
			for (Node s = e.getPreviousSibling(); s != null; s = s.getPreviousSibling())
			{
				if (s instanceof Element)
					n++;
			}
			// Prepended while walking up, so the outermost step comes first: "/Envelope/[1]/[2]".
			path = "/[" + n + "]" + path;
		}
		return "/" + root.getLocalName() + path;
	}

	public String getQualifiedName()
	{
		return current.getTagName();
	}

	/** The attribute's value, or "" where the element has none. */
	public String getAttribute(String name)
	{
		// DOM returns "" for a missing attribute.
		return current.getAttribute(name);
	}

	public int getAttributeCount()
	{
		return current.getAttributes().getLength();
	}

	public String getAttributeName(int index)
	{
		// getNodeName includes the prefix, e.g. "xsi:type"; namespace declarations are counted as
		// attributes too.
		return current.getAttributes().item(index).getNodeName();
	}

	public String getAttributeValue(int index)
	{
		return current.getAttributes().item(index).getNodeValue();
	}

	/** The child element at the index (from 0), by its qualified name. */
	public XmlNode getChild(int index)
	{
		// The index from 0 becomes nth's count from 1; past the last child, nth returns null and
		// getTagName throws NullPointerException.
		return new XmlNode(nth(current, null, index + 1).getTagName(), "");
	}
}
