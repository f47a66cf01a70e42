package ObtaNia;

import java.util.Hashtable;

/**
 * An item of named values; names ignore case.
 */
public class Row
{
	private Hashtable<String, String> values = new Hashtable<String, String>();

	/** The value, or null where there is none. */
	public String get(String name)
	{
		return values.get(name.toLowerCase());
	}

	public String getString(String name)
	{
		return get(name);
	}

	public void set(String name, String value)
	{
		values.put(name.toLowerCase(), value);
	}
}
