package ObtaNia;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed SELECT: its table (empty without FROM), elements, WHERE, GROUP BY, ORDER BY, LIMIT and
 * OFFSET (null where the clause is absent).
 */
public class SelectQuery
{
	public String tableName;

	/**
	 * Only elements starts as a list; the other clause fields are null until set.
	 */
	public List<QueryElement> elements = new ArrayList<QueryElement>();

	public FilterNode where;

	public List<QueryElement> groupBy;

	public List<QueryElement> orderBy;

	public QueryElement limit;

	public QueryElement offset;
}
