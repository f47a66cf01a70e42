package ObtaNia;

/**
 * A digest whose subclass computes the value (computeDigest) and sizes it in bits (hashSize).
 */
abstract class HashAlgorithm extends AbstractDigest
{
	protected int hashSize;
	protected byte[] hashValue;

	protected abstract byte[] computeDigest();

	@Override
	protected byte[] finish()
	{
		return computeDigest();
	}

	@Override
	public int getDigestLength()
	{
		// hashSize is in bits: 160 gives a 20-byte digest.
		return hashSize / 8;
	}
}
