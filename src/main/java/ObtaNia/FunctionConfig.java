package ObtaNia;

/**
 * The type of a function's result: its data type name and size.
 */
public class FunctionConfig
{
	public String dataType;

	public int length;

	public int precision;

	public int scale;

	/**
	 * For example, DATEFROMPARTS gives datetime with length 23, precision 23 and scale 3.
	 */
	public FunctionConfig(String dataType, int length, int precision, int scale)
	{
		this.dataType = dataType;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
	}
}
