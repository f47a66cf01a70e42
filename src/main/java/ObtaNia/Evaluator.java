package ObtaNia;

/** Formats an attribute value with the script's arguments. */
public interface Evaluator
{
    /**
     * Returns the value formatted with args; failures throw EvaluationException.
     */
    String evaluate(String value, String[] args) throws EvaluationException;
}
