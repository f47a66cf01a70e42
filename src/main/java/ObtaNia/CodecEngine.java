package ObtaNia;

/**
 * An encryptor or decryptor that a CipherSpec makes.
 */
public interface CodecEngine
{
	/** Encrypts or decrypts all of the data, starting from the IV. */
	byte[] transformFinalBlock(byte[] input, int offset, int count);
}
