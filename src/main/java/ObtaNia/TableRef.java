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

	/** The login of the connection a procedure call reads the table through. */
	public ConnectionSettings login;

	public TableRef(ConnectionSettings login)
	{
		// A reference made from a login has no table, so getTable returns null.
		this((TableInfo) null);
		this.login = login;
	}
}
