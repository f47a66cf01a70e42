package ObtaNia;

/** A coded exception; see CryptoException. */
public class ItemException extends CryptoException
{
	/**
	 * The code and message pass unchanged to CryptoException.
	 */
	public ItemException(int code, String message)
	{
		super(code, message);
	}
}
