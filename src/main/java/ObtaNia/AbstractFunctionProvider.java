package ObtaNia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Computes, by name, the items of a query that its operations read (the _query item of the
 * LanguageService): here the query's Table, SelectColumns, Limit and Offset; a source's provider
 * adds its own.
 */
public abstract class AbstractFunctionProvider
{
	public List<String> getFunctionNames()
	{
		// A new list on each call, so a subclass can add its own names to the result without
		// touching any shared list.
		return new ArrayList<String>(Arrays.asList("Table", "SelectColumns", "Limit", "Offset"));
	}

	/** The item's value for the query, or null where the provider has none. */
	public String getFunctionValue(String functionName, QueryContext query) throws EvaluationException
	{
		SelectQuery select = query.statement.getSelect();
		// Names match in any case, so "LIMIT" and "Limit" are the same. Unknown names give null.
		switch (functionName.toLowerCase())
		{
			case "table":
				return select.tableName;
			case "selectcolumns":
				StringBuilder columns = new StringBuilder();
				for (QueryElement element : select.elements)
					columns.append(columns.length() > 0 ? "," : "").append(element.type == ElementType.Formula ? element.value : element.name);
				return columns.toString();
			case "limit":
				return select.limit == null ? null : select.limit.boundValue();
			case "offset":
				return select.offset == null ? null : select.offset.boundValue();
			default:
				return null;
		}
	}
}
