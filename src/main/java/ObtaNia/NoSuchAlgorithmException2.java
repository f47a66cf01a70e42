package ObtaNia;

/** A coded exception; see CryptoException. */
public class NoSuchAlgorithmException2 extends CryptoException
{
	public NoSuchAlgorithmException2(int code, String message)
	{
		super(code, message);
	}
}
