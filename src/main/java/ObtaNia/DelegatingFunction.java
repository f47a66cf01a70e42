package ObtaNia;

/**
 * Argument limits live in the base; evaluation goes entirely to the delegate.
 */
class DelegatingFunction
	extends ParamFunctionBase
{

	/** 
	 * The function delegate.
	 */
	private FunctionDelegate delegate = null;

	/** 
	 * The function name.
	 */
	private String name = null;

	/** 
	 * The function configuration.
	 */
	private FunctionConfig config = null;

	/** 
	 * Creates the function.
	 * @param name The name of the function.
	 * @param label The label to use for the function.
	 * @param minimumArgs The minimum number of arguments.
	 * @param maximumArgs The maximum number of arguments.
	 * @param config The function configuration.
	 * @param delegate The delegate that evaluates the function.
	 */
	public DelegatingFunction(String name, String label, int minimumArgs, int maximumArgs,
		FunctionConfig config, FunctionDelegate delegate)
	{
		super(name, label, minimumArgs, maximumArgs);
		this.name = name;
		this.delegate = delegate;
		this.config = config;
	}

	/** 
	 * Invokes the function.
	 * @param currentRow The current row.
	 * @param context The current function context.
	 * @param args The arguments passed into the function.
	 * @throws ActionException Thrown on error.
	 */
	@Override
	public String invoke(Row currentRow, RequestContext context, String[] args, String[] paramValues)
		throws ActionException
	{
		// The delegate must be set; the constructor does not check it.
		return delegate.invoke(currentRow, context, args, paramValues);
	}

	/** 
	 * Gets the function name.
	 */
	public String getName()
	{
		return name;
	}

	/** 
	 * Gets the FunctionConfig object.
	 */
	public FunctionConfig getConfig()
	{
		return config;
	}
}
