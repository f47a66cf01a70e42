package ObtaNia;

/** A coded exception; see CryptoException. */
public class EncodeException extends CryptoException
{
	public EncodeException(int code, String message)
	{
		super(code, message);
	}

	/**
	 * This gives the same text as CryptoException.describe.
	 */
	public static String messageOf(Throwable e)
	{
		return describe(e);
	}
}
