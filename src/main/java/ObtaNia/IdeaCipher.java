package ObtaNia;

class IdeaCipher
	extends BlockCipherBase
{

	/** 
	 * The subkeys.
	 */
	private short[] subkeys;

	/** 
	 * Creates the cipher.
	 * @param key The key.
	 * @param initVector The IV.
	 * @param cipherMode The cipher mode.
	 * @param settings The cipher settings. 
	 */
	IdeaCipher(byte[] key, byte[] initVector, int cipherMode, int settings)
	{
		super(initVector, 8, 8, cipherMode, settings);
		// Fifty-two 16-bit subkeys are held.
		subkeys = new short[52];
		// Modes 4 and 3 load the decrypt subkeys; the same block routine then serves both
		// directions.
		if (mode == 4 || mode == 3)
		{
			IdeaKeyUtil.expandDecryptKey(key, subkeys);
		}
		else
		{
			IdeaKeyUtil.expandEncryptKey(key, subkeys);
		}
		initialized = true;
		keyLoaded = true;
	}

	/** 
	 * Override the block transform.
	 */
	@Override
	protected void processBlock()
		throws Exception
	{
		IdeaKeyUtil.processBlock(block, subkeys);
	}
}
