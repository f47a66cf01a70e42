package ObtaNia;

import java.util.Vector;

/**
 * A result for JDBC: its columns (ColumnMeta) and its rows (a Vector of values each).
 */
public class ResultSetData
{
	public Vector columns;

	public Vector rows;

	public ResultSetData(Vector columns, Vector rows)
	{
		// The vectors given are kept, not copied.
		this.columns = columns;
		this.rows = rows;
	}
}
