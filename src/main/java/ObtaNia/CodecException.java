package ObtaNia;

/** A coded exception; see CryptoException. */
public class CodecException extends CryptoException
{
	/**
	 * Caught wherever a CryptoException is; the code and message go to it.
	 */
	public CodecException(int code, String message)
	{
		super(code, message);
	}
}
