package ObtaNia;

/** A reference to the table a request works on. */
public class TableRef
{
	private final TableInfo table;

	public TableRef(TableInfo table)
	{
		this.table = table;
	}

	public TableInfo getTable()
	{
		return table;
	}
}
