package ObtaNia;

/**
 * The base of the script formatters: the attribute value and the arguments in, the text out.
 * A formatter overrides evaluate or its other name, format; one that overrides neither leaves the
 * value as it is.
 */
public abstract class FormatterSupport implements Formatter
{
    public String evaluate(String value, String[] args) throws EvaluationException {
        // A subclass overriding format gets evaluate too; overriding evaluate bypasses format.
        return format(value, args);
    }

    public String format(String value, String[] args) throws EvaluationException {
        return value;
    }
}
