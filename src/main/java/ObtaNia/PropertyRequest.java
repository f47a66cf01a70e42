package ObtaNia;

/** A read (name only) or a write (name and value) of a component's named property. */
public class PropertyRequest
{
	private final String name;
	private final String value;

	public PropertyRequest(String name)
	{
		this(name, null);
	}

	public PropertyRequest(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public boolean matches(String propertyName)
	{
		// Names compare without regard to case.
		return name.equalsIgnoreCase(propertyName);
	}

	/**
	 * A request built with a null value counts as a read, so a write of null cannot be expressed.
	 */
	public boolean isGet()
	{
		return value == null;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public boolean getBoolValue()
	{
		return StringUtils.toBoolean(value, false);
	}

	public int getInt()
	{
		return StringUtils.parseInt(value);
	}
}
