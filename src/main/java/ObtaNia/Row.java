package ObtaNia;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One item of named values: the inputs of an operation or one row it outputs. Names ignore case.
 * Setting "name#" adds a value to the name's list, so such a name holds several values; setting
 * "name" replaces its values with one. As a cursor, an item takes each row as a list of values
 * (addRow) and names them by its column map.
 */
public class Row
{
	private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, Vector<String>> values = new LinkedHashMap<String, Vector<String>>();

	private static String key(String name)
	{
		// One trailing # is dropped and the case lowered, so "Item#", "item" and "ITEM" share the
		// key "item".
		return (name.endsWith("#") ? name.substring(0, name.length() - 1) : name).toLowerCase();
	}

	public void set(String name, String value)
	{
		String key = key(name);
		Vector<String> list = values.get(key);
		// A plain name always starts a new list, replacing any earlier values. A "name#" starts
		// one only when the key has none yet; otherwise it appends.
		if (list == null || !name.endsWith("#"))
		{
			list = new Vector<String>();
			values.put(key, list);
			// The name as last given without #, in its case, is what getNames and getColumnMap
			// report.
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
		// This throws where the name has no values or the index is past them.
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

	public String getValue(String name)
	{
		return get(name);
	}

	public void setValue(String name, String value)
	{
		set(name, value);
	}

	/** The (first) values, in the order of the names. */
	public Vector getValues()
	{
		Vector<String> result = new Vector<String>();
		// Every list gets a value when it is made, so get(0) finds one.
		for (Vector<String> list : values.values())
			result.add(list.get(0));
		return result;
	}

	/** Set on a cursor: each name's position in the rows added (addRow). */
	private HashMap columnMap;

	/** A cursor outputs its current values with each row pushed, and stays the output. */
	boolean cursorMode;

	/** The column map set, else each name's position among the values. */
	public HashMap getColumnMap()
	{
		if (columnMap != null)
			return columnMap;
		HashMap<String, Integer> positions = new HashMap<String, Integer>();
		// A position is the order in which a name was first set: a, b, c give a=0, b=1, c=2.
		// Without a column map, a new map is built on each call.
		for (String name : names.values())
			positions.put(name, positions.size());
		return positions;
	}

	public void setColumnMap(HashMap map)
	{
		columnMap = map;
	}

	public void setCursorMode(boolean cursor)
	{
		cursorMode = cursor;
	}

	/** Takes a row's values, each under the name the column map gives its position. */
	public void addRow(Vector values)
	{
		// Each value goes through set, so a mapped name ending in # appends and a plain one
		// replaces. The row must have a value at every mapped position.
		for (Object entry : getColumnMap().entrySet())
			set((String) ((Map.Entry) entry).getKey(), (String) values.get((Integer) ((Map.Entry) entry).getValue()));
	}
}
