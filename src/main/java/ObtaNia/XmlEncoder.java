package ObtaNia;

/** Escapes text for XML content and attribute values. */
public class XmlEncoder
{
	public static String escape(String s)
	{
		if (s == null)
			return "";
		// "&" is replaced first, so the ampersands of the other entities are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
