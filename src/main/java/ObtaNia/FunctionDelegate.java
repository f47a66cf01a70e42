package ObtaNia;

/**
 * Evaluates a function for its arguments.
 */
public interface FunctionDelegate
{
	/**
	 * currentRow and context may be null, as FormulaEvaluator passes them.
	 */
	String invoke(Row currentRow, RequestContext context, String[] args, String[] paramValues) throws ActionException;
}
