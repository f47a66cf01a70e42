package ObtaNia;

/** One top-level element of a SOAP response: an export or table of the called function. */
public class ResponseField
{
	private final String name;
	private final String value;

	/**
	 * SoapClient builds each field from an element's local name and its text.
	 */
	public ResponseField(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
