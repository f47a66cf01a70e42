package ObtaNia;

import java.util.Hashtable;

/**
 * Evaluates a formula of a query with the SQL functions it knows; its arguments are evaluated
 * first, so formulas nest.
 */
public class FormulaEvaluator
{
	private static final Hashtable<String, DelegatingFunction> FUNCTIONS = new Hashtable<String, DelegatingFunction>();

	static
	{
		// Each entry: upper-case name, usage label, minimum and maximum argument count, result
		// type, implementation.
		register("ASCII", "ASCII(character_expression)", 1, 1, new FunctionConfig("int", 4, 10, 0), new AsciiFunction());
		register("COT", "COT(float_expression)", 1, 1, new FunctionConfig("double", 8, 15, 0), new CotFunction());
		register("DATEFROMPARTS", "DATEFROMPARTS(integer_year, integer_month, integer_day)", 3, 3,
			new FunctionConfig("datetime", 23, 23, 3), new DateFromPartsFunction());
		register("NCHAR", "NCHAR(integer_expression)", 1, 1, new FunctionConfig("string", 1, 1, 0), new NcharFunction());
		register("REPLACE", "REPLACE(string_expression, string_pattern, string_replacement)", 3, 3,
			new FunctionConfig("string", 8000, 8000, 0), new ReplaceFunction());
		register("SPACE", "SPACE(repeatcount)", 1, 1, new FunctionConfig("string", 8000, 8000, 0), new SpaceFunction());
	}

	private static void register(String name, String label, int minimumArgs, int maximumArgs, FunctionConfig config,
		SqlFunction function)
	{
		// The delegate ignores the row, the context and the parameter values; only the evaluated
		// args reach the function.
		FUNCTIONS.put(name, new DelegatingFunction(name, label, minimumArgs, maximumArgs, config,
			(currentRow, context, args, paramValues) -> function.evaluate(args)));
	}

	private FormulaElement formula;

	public FormulaEvaluator(FormulaElement formula)
	{
		this.formula = formula;
	}

	/** The function of an upper-case name, or null. */
	public static DelegatingFunction findFunction(String name)
	{
		return FUNCTIONS.get(name);
	}

	public String evaluate() throws SqlException
	{
		// Lookup is by upper case, so the call's name matches in any case.
		DelegatingFunction function = findFunction(formula.functionName.toUpperCase());
		if (function == null)
			throw new SqlException(16, MessageCatalog.functionNotFound(formula.functionName.toUpperCase()));
		String[] args = new String[formula.arguments.size()];
		for (int i = 0; i < args.length; i++)
			args[i] = valueOf(formula.arguments.get(i));
		try
		{
			// No row or context is passed; the args also serve as the parameter values.
			return function.call(null, null, args, args);
		}
		catch (ActionException e)
		{
			// Function failures become SqlException 16 carrying the failure's details.
			throw new SqlException(16, e.getDetails());
		}
	}

	private static String valueOf(QueryElement element) throws SqlException
	{
		switch (element.type)
		{
			case Formula:
				return new FormulaEvaluator((FormulaElement) element).evaluate();
			case Parameter:
				return element.param.value;
			case Literal:
				return element.value;
			default:
				// Only formulas, parameters and literals have values here; any other element type
				// is reported as an unknown column.
				throw new SqlException(16, MessageCatalog.unknownColumn(element.name));
		}
	}
}
