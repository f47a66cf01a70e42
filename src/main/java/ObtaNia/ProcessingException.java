package ObtaNia;

/**
 * Checked exception carrying only an optional message.
 */
public class ProcessingException extends Exception
{
	public ProcessingException()
	{
		super();
	}

	public ProcessingException(String message)
	{
		super(message); 
	}
}
