package ObtaNia;

/** An error raised while evaluating a function, a formatter or a writer. */
public class EvaluationException extends ActionException
{
	/**
	 * The code here is text, such as "DateParser" for the class that raised it.
	 */
	public EvaluationException(String code, String message)
	{
		super(code, message);
	}
}
