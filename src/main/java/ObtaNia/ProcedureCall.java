package ObtaNia;

/**
 * A call of a procedure that answers a query: its name, the parsed query and the table it reads
 * (null where no session is open).
 */
public class ProcedureCall
{
	private String name;

	private SelectQuery query;

	private TableRef table;

	/**
	 * table is null where no session is open, so callers must allow for it.
	 */
	public ProcedureCall(String name, SelectQuery query, TableRef table)
	{
		this.name = name;
		this.query = query;
		this.table = table;
	}

	/**
	 * Builds a new checker on each call from the given login's user and Tables setting.
	 */
	public static PermissionChecker checkerFor(ConnectionSettings login)
	{
		return new PermissionChecker(login);
	}

	public String getName()
	{
		return name;
	}

	public SelectQuery getQuery()
	{
		return query;
	}

	public TableRef getTable()
	{
		return table;
	}
}
