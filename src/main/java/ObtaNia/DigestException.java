package ObtaNia;

/** A coded exception; see CryptoException. */
public class DigestException extends CryptoException
{
	public DigestException(String message)
	{
		super(-1, message);
	}
}
