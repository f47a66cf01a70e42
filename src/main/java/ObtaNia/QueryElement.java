package ObtaNia;

/**
 * One element of a parsed query: a column, a literal, a parameter, a formula or a value list.
 * A column has its name; a literal its text in value (null for NULL); a parameter its name in
 * value and its ParamValue in param.
 */
public class QueryElement
{
	public ElementType type;

	public String name;

	/** The name the element has in the result: its alias, else its name or text. */
	public String alias;

	public String value;

	public ParamValue param;

	public QueryElement(ElementType type, String name, String value)
	{
		this.type = type;
		this.name = name;
		// The alias starts as the name, and the parser overwrites it when the select item has an
		// AS.
		this.alias = name;
		this.value = value;
	}

	public boolean isParam()
	{
		return type == ElementType.Parameter;
	}

	/** The value: a parameter's bound value, else the literal's. */
	public String boundValue()
	{
		// A parameter's value wins whenever param is set, even when that value is null.
		return param != null ? param.value : value;
	}
}
