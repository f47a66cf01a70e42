package ObtaNia;

/** A coded exception; see CryptoException. */
public class DecodeException extends CryptoException
{
	/**
	 * DerElement throws this with code 446 for a short header or an unexpected tag.
	 */
	public DecodeException(int code, String message)
	{
		super(code, message);
	}
}
