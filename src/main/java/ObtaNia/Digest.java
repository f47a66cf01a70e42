package ObtaNia;

/**
 * A message digest; see AbstractDigest.
 */
public interface Digest
{
	byte[] digest(byte[] input) throws DigestException;
}
