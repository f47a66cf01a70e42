package ObtaNia;

import java.util.Hashtable;

/** Named settings of a component, with its character encoding and charset mode. */
public class PropertySet
{
	private final boolean caseSensitive;
	private final Hashtable<String, String> values = new Hashtable<String, String>();
	private int charsetMode;

	public PropertySet(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	/** The value, or "" where none is set. */
	public String get(String name)
	{
		// When names are not case-sensitive they are stored and looked up lower-cased, so Encoding
		// and encoding are the same key.
		String value = values.get(caseSensitive ? name : name.toLowerCase());
		return value == null ? "" : value;
	}

	public void set(String name, String value)
	{
		// Null is stored as "" because Hashtable rejects null values. As a result, get cannot tell
		// an unset name from one set to null.
		values.put(caseSensitive ? name : name.toLowerCase(), value == null ? "" : value);
	}

	public void setEncoding(String encoding)
	{
		set("Encoding", encoding);
	}

	public String getEncoding()
	{
		return get("Encoding");
	}

	public void setCharsetMode(int charsetMode)
	{
		this.charsetMode = charsetMode;
	}

	public int getCharsetMode()
	{
		return charsetMode;
	}
}
