package ObtaNia;

/**
 * A parsed statement and its SQL text.
 */
public class QueryStatement
{
	private String sql;

	private SelectQuery select;

	public QueryStatement(String sql, SelectQuery select)
	{
		this.sql = sql;
		this.select = select;
	}

	public String getSql()
	{
		return sql;
	}

	/** The SELECT, or null for another kind of statement. */
	public SelectQuery getSelect()
	{
		return select;
	}
}
