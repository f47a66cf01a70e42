package ObtaNia;

/** 
 * Represents a single named value.
 */
public class NamedValue
{

	/** 
	 * The name of the value.
	 */
	public String name;

	/** 
	 * The value.
	 */
	public String value;
}
