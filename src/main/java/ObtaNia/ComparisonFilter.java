package ObtaNia;

/**
 * A column compared with a value: =, <>, <, <=, >, >=, LIKE, NOT LIKE, IN and NOT IN (the value
 * is a ValueList), IS and IS NOT (the value is a NULL literal).
 */
public class ComparisonFilter extends FilterNode
{
	public QueryElement column;

	public String operator;

	public QueryElement value;

	public ComparisonFilter(QueryElement column, String operator, QueryElement value)
	{
		this.column = column;
		this.operator = operator;
		this.value = value;
	}
}
