package ObtaNia;

/**
 * A symmetric algorithm: its sizes and settings, its key and IV, and the encryptors and
 * decryptors it makes.
 */
public abstract class CipherSpec
{
	protected KeySizeRange[] legalKeySizes;
	protected KeySizeRange[] legalBlockSizes;
	protected int feedbackSize;
	protected int blockSize;
	protected int keySize;
	protected int mode;
	protected int padding;
	private byte[] key;
	private byte[] iv;

	public abstract void generateKey();

	public abstract void generateIv();

	public abstract CodecEngine createEncryptor(byte[] key, byte[] iv);

	public abstract CodecEngine createDecryptor(byte[] key, byte[] iv);

	public byte[] getKey()
	{
		// Returns the stored array, so changes by the caller reach the spec.
		return key;
	}

	public void setKey(byte[] key)
	{
		// Stores the array itself, not a copy.
		this.key = key;
	}

	public byte[] getIv()
	{
		return iv;
	}

	public void setIv(byte[] iv)
	{
		this.iv = iv;
	}
}
