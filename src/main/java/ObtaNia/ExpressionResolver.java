package ObtaNia;

interface ExpressionResolver {
	ExpressionValue parseValue(String expression, int flags) throws EvaluationException;
	ExpressionResolver select(String alias) throws EvaluationException;
}
