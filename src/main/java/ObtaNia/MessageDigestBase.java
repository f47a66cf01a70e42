package ObtaNia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A digest that the JDK's MessageDigest computes for the algorithm named.
 */
class MessageDigestBase extends AbstractDigest
{
	private final MessageDigest md;

	/**
	 * @param input Digested at once (see getDigest) unless null.
	 */
	MessageDigestBase(String algorithm, byte[] input)
	{
		try
		{
			md = MessageDigest.getInstance(algorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			// The JDK exception becomes code -1 here, and its cause is not kept.
			throw new NoSuchAlgorithmException2(-1, "Hash algorithm " + algorithm + " is not supported.");
		}
		// The size comes from the algorithm, for example 32 bytes for SHA-256.
		length = md.getDigestLength();
		if (input != null)
			digest(input);
	}

	@Override
	public void reset()
	{
		md.reset();
	}

	@Override
	protected void update(byte[] input, int offset, int length)
	{
		md.update(input, offset, length);
	}

	@Override
	protected byte[] finish()
	{
		// MessageDigest.digest also resets md, ready for the next input.
		return md.digest();
	}
}
