package ObtaNia;

import java.util.Vector;

/** One row of a table: its cells in column order. */
public class RowRecord
{
	private final Vector<ColumnValue> columns = new Vector<ColumnValue>();
	private boolean wideChars;
	private int precision;

	public void setWideChars(boolean wideChars)
	{
		this.wideChars = wideChars;
	}

	public void setPrecision(int precision)
	{
		this.precision = precision;
	}

	public Vector<ColumnValue> getColumns()
	{
		return columns;
	}

	public void addColumn(String name, int length, int type, int decimals, int offset)
	{
		columns.add(new ColumnValue(name, length, type, decimals, offset));
	}

	/** Adds a cell holding the bytes; with initValues its text is read from them at once. */
	public void addColumnValue(String name, int length, int type, int decimals, int offset, byte[] data,
			RowCodec codec, boolean initValues)
	{
		ColumnValue column = new ColumnValue(name, length, type, decimals, offset);
		column.setData(data, 0, data.length);
		// Set precision and wideChars before adding cells, because decode uses the values they
		// have at that moment.
		if (initValues)
			column.decode(precision, wideChars, codec == null ? null : codec.getEncoding());
		columns.add(column);
	}

	public void clearColumns()
	{
		columns.clear();
	}

	public void clearValues()
	{
		// The columns and their layout stay; only their data is emptied.
		for (ColumnValue column : columns)
			column.setData(new byte[0], 0, 0);
	}

	/** The text of the named cell, or "" where the row has no such column. */
	public String getField(String name)
	{
		for (ColumnValue column : columns)
		{
			// Names match exactly, with case, and the first matching column wins.
			if (column.getName().equals(name))
				return column.getValue();
		}
		return "";
	}
}
