package ObtaNia;

import java.util.Vector;

/** A table as the writers see it: its columns (ColumnInfo) and those a request selected. */
public class TableInfo
{
	/**
	 * Public and mutable: writers read and fill these lists directly.
	 */
	public Vector columns = new Vector();
	public Vector selectedColumns = new Vector();
}
