package ObtaNia;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * One item of named values: the inputs of an operation or one row it outputs. Names ignore case.
 * Setting "name#" adds a value to the name's list, so such a name holds several values; setting
 * "name" replaces its values with one.
 */
public class Row
{
	private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, Vector<String>> values = new LinkedHashMap<String, Vector<String>>();

	private static String key(String name)
	{
		return (name.endsWith("#") ? name.substring(0, name.length() - 1) : name).toLowerCase();
	}

	public void set(String name, String value)
	{
		String key = key(name);
		Vector<String> list = values.get(key);
		if (list == null || !name.endsWith("#"))
		{
			list = new Vector<String>();
			values.put(key, list);
			names.put(key, name.endsWith("#") ? name.substring(0, name.length() - 1) : name);
		}
		list.add(value);
	}

	/** The (first) value, or null. */
	public String get(String name)
	{
		return getCount(name) > 0 ? getAt(name, 0) : null;
	}

	public String getString(String name)
	{
		return get(name);
	}

	public int getCount(String name)
	{
		Vector<String> list = values.get(key(name));
		return list == null ? 0 : list.size();
	}

	public String getAt(String name, int index)
	{
		return values.get(key(name)).get(index);
	}

	/** The names that match the pattern (* and ? wildcards), as first set, in order. */
	public String[] getNames(String pattern)
	{
		Vector<String> result = new Vector<String>();
		for (String name : names.values())
		{
			if (FilterMatcher.matches(name, pattern))
				result.add(name);
		}
		return result.toArray(new String[0]);
	}
}
