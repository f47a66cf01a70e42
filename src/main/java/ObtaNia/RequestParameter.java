package ObtaNia;

/**
 * A scalar parameter of a function call: its name, value and type code (see
 * ResultTable.typeCode); a structure parameter (type 17) names the table that holds its fields by
 * index.
 */
public class RequestParameter
{
	private String name = "";
	private String value = "";
	private int type;
	/**
	 * This stays -1 until setIndex is called.
	 */
	private int index = -1;
	/** The length of a raw value. */
	private int intValue;

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public int setValue(String value)
	{
		// A null value is stored as "", so getValue and getText never return null.
		this.value = value == null ? "" : value;
		// This always returns 0.
		return 0;
	}

	public String getValue()
	{
		return value;
	}

	public String getText()
	{
		return value;
	}

	/** Sets a raw value with its length. */
	public void setTextValue(String text, int length)
	{
		setValue(text);
		// The length is kept as given, separately from the text, and is not checked against it.
		intValue = length;
	}

	public int getIntValue()
	{
		return intValue;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}
}
