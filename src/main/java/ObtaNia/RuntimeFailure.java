package ObtaNia;

/** Unchecked failure carrying a message. */
public class RuntimeFailure extends RuntimeException
{
	/**
	 * This is unchecked, so a method can throw it without declaring it.
	 */
	public RuntimeFailure(String message)
	{
		super(message);
	}
}
