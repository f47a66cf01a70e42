package ObtaNia;

/** A coded exception; see CryptoException. */
public class ErrorCodeException extends CryptoException
{
	public ErrorCodeException(int code, String message)
	{
		super(code, message);
	}

	/**
	 * The exception takes code -1 and the cause's description.
	 */
	public ErrorCodeException(Throwable cause)
	{
		super(cause);
	}
}
