package ObtaNia;

/** A coded exception; see CryptoException. */
public class KeyDataException extends CryptoException
{
	/**
	 * The code and message pass unchanged to CryptoException.
	 */
	public KeyDataException(int code, String message)
	{
		super(code, message);
	}

	public KeyDataException(Throwable cause)
	{
		super(cause);
	}
}
