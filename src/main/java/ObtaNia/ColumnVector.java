package ObtaNia;

import java.util.Vector;

/** One attribute (names, offsets, types ...) of a table's columns, by column index. */
public class ColumnVector extends Vector<Object>
{
	public void addString(String s)
	{
		add(s);
	}

	public void addInt(int i)
	{
		add(Integer.valueOf(i));
	}

	public String getString(int index)
	{
		// A non-String entry throws ClassCastException.
		return (String) get(index);
	}

	public int getInt(int index)
	{
		// The entry must be an Integer, as addInt stores it.
		return ((Integer) get(index)).intValue();
	}

	public int getStringAsInt(int index)
	{
		return StringUtils.parseInt(getString(index));
	}
}
