package ObtaNia;

class SymmetricCipher extends BlockCipherBase
{

	/** key schedule */
	private int[] keySchedule;

	/** 
	 * Create a Symmetric Cipher algorithm.
	 * @param key The encryption key.
	 * @param initVector The initialization vector to use.
	 * @param cipherMode The cipher mode to use.
	 * @param settings The cipher settings. 
	 */
	SymmetricCipher(byte[] key, byte[] initVector, int cipherMode, int settings)
	{
		super(initVector, 8, 8, cipherMode, settings);
		// Both branches expand the key the same way; only transform chooses direction by mode.
		if (mode == 4 || mode == 3)
		{
			keySchedule = KeySchedule.expand(key);
		}
		else
		{
			keySchedule = KeySchedule.expand(key);
		}
		initialized = true;
		keyLoaded = true;
	}

	/** 
	 * Transform the block.
	 */
	@Override
	protected void processBlock()
		throws Exception
	{
		// Modes 4 and 3 decrypt the block; every other mode encrypts it.
		if (mode == 4 || mode == 3)
		{
			KeySchedule.decryptBlock(block, keySchedule);
		}
		else
		{
			KeySchedule.encryptBlock(block, keySchedule);
		}
	}
}
