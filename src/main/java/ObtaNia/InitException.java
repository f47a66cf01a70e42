package ObtaNia;

/** A coded exception; see CryptoException. */
public class InitException extends CryptoException
{
	/**
	 * The code and message pass unchanged to CryptoException.
	 */
	public InitException(int code, String message)
	{
		super(code, message);
	}
}
