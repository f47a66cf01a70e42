package ObtaNia;

/**
 * A message digest; see DigestBase2.
 */
public interface Digest
{
	byte[] digest(byte[] input) throws DigestException;
}
