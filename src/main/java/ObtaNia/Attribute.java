package ObtaNia;

/** An entry of an AttributeList: its source name (case ignored), the type of its value, and the value. */
class Attribute
{
	private final String source;
	private final FunctionConfig type;
	/**
	 * Null until setValue is called.
	 */
	private Object value = null;

	Attribute(String source, FunctionConfig type)
	{
		this.source = source;
		this.type = type;
	}

	boolean matches(String name)
	{
		// A null name gives false rather than throwing.
		return source.equalsIgnoreCase(name);
	}

	void setValue(Object value)
	{
		this.value = value;
	}
}
