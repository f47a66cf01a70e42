package ObtaNia;

/**
 * Checked exception raised by an operation or a function: the source that raised it (a function or
 * operation name) and the message.
 */
public class ActionException extends Exception
{
	private final String code;

	public ActionException(String code, String message)
	{
		super(message);
		// May be null; getDetails then leaves out the prefix.
		this.code = code;
	}

	/** The source that raised the error. */
	public String getCode()
	{
		return code;
	}

	/** The source and the message, for logs and wrapped errors. */
	public String getDetails()
	{
		// For example, code "Read" and message "failed" give "Read: failed".
		return code == null ? getMessage() : code + ": " + getMessage();
	}
}
