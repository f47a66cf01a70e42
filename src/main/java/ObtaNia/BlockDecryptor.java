package ObtaNia;

/** The decrypting side of BlockEncryptor: mode 1 or 2 becomes 3 or 4. */
class BlockDecryptor extends BlockEncryptor
{
	BlockDecryptor(byte[] key, byte[] iv, int mode, int padding, int rounds, int iterations)
	{
		// Modes 1 and 2 become 3 and 4, which the base class decrypts.
		super(key, iv, mode + 2, padding, rounds, iterations);
	}
}
