package ObtaNia;

/** An entry of an AttributeList: its source name (case ignored), the type of its value, and the value. */
class Attribute
{
	private final String source;
	private final FunctionConfig formatter;
	private Object value = null;

	Attribute(String source, FunctionConfig formatter)
	{
		this.source = source;
		this.formatter = formatter;
	}

	boolean matches(String name)
	{
		return source.equalsIgnoreCase(name);
	}

	void setValue(Object value)
	{
		this.value = value;
	}
}
