package ObtaNia;

/**
 * One comparison of a WHERE clause: its column, operator and value (value2 the upper value of a
 * range, else the same).
 */
public class QueryInfoRow
{
	public String column;
	public String operator;
	public String value;
	public String value2;

	/**
	 * Arguments come in the order column, operator, low value, high value.
	 */
	public QueryInfoRow(String column, String operator, String value, String value2)
	{
		this.column = column;
		this.operator = operator;
		this.value = value;
		this.value2 = value2;
	}
}
