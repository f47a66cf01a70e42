package ObtaNia;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed statement and its SQL text: a SELECT, or the call of a procedure with its inputs (each
 * "name = value" one ComparisonFilter).
 */
public class QueryStatement
{
	private String sql;

	private SelectQuery select;

	/**
	 * select is null for an EXEC, whose procedure and inputs are set after construction.
	 */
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

	/** The procedure an EXEC calls, else null. */
	public String procedure;

	/**
	 * The inputs keep the order of the EXEC's arguments.
	 */
	public List<ComparisonFilter> inputs = new ArrayList<ComparisonFilter>();
}
