/*
 * Contract for parsing an expression with flags, and selecting a resolver by alias.
 */
package ObtaNia;

interface ExpressionResolver {
	TypedValue parseValue(String expression, int flags) throws EvaluationException;
	ExpressionResolver select(String alias) throws EvaluationException;
}
