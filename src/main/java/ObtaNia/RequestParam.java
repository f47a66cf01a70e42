package ObtaNia;

/** 
 * A request to read or set one config setting.
 */
class RequestParam
{

	final String name;

	/** 
	 * The value to set; null when the setting is read.
	 */
	final String value;

	RequestParam(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public boolean hasName(String other)
	{
		// Names match regardless of case, so "MaxRows" and "maxrows" name one setting.
		return name.equalsIgnoreCase(other);
	}

	public boolean isRead()
	{
		return value == null;
	}
}
