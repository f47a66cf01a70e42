package ObtaNia;

/** A function registered with SapServer.registerFunction: the RFC function and the name given with it. */
public class FunctionRegistration
{
	public final String functionType;
	public final String functionName;

	/**
	 * Both fields are final; neither value is checked.
	 */
	public FunctionRegistration(String functionType, String functionName)
	{
		this.functionType = functionType;
		this.functionName = functionName;
	}
}
