package ObtaNia;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed query with what it runs with: its parameters (one per ?, in order), the columns of
 * its table and its environment.
 */
public class QueryContext
{
	public QueryStatement statement;

	/**
	 * Filled as the parser meets each ?, so the parameter for ? number n sits at position n-1.
	 */
	public List<ParamValue> params = new ArrayList<ParamValue>();

	public List<ColumnMeta> columns = new ArrayList<ColumnMeta>();

	public QueryEnvironment environment;
}
