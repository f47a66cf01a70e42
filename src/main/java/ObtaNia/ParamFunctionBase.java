package ObtaNia;

/**
 * A function with a number of arguments between a minimum and a maximum; call checks the count,
 * then invokes it.
 */
abstract class ParamFunctionBase
{
	private String name;

	private String label;

	private int minimumArgs;

	private int maximumArgs;

	protected ParamFunctionBase(String name, String label, int minimumArgs, int maximumArgs)
	{
		this.name = name;
		this.label = label;
		this.minimumArgs = minimumArgs;
		this.maximumArgs = maximumArgs;
	}

	public abstract String invoke(Row currentRow, RequestContext context, String[] args, String[] paramValues)
		throws ActionException;

	public String call(Row currentRow, RequestContext context, String[] args, String[] paramValues)
		throws ActionException
	{
		// Both bounds are inclusive: with minimum 1 and maximum 2, one or two arguments pass. The
		// usage label goes into the error.
		if (args.length < minimumArgs || args.length > maximumArgs)
			throw ServiceException.create(name, "Wrong number of arguments. Usage: {0}", new Object[] { label });
		return invoke(currentRow, context, args, paramValues);
	}
}
