/*
 * Runs a block cipher whose 32-entry subkey table KeySchedule fills from the key, both at
 * construction and again in setupCipher. processBlock decrypts the current block when mode is 3 or
 * 4 and encrypts it otherwise.
 */
package ObtaNia;

class BlockCipherCbc extends BlockCipherBase {
	private int[] subKeys;

	BlockCipherCbc(byte[] key, byte[] iv, int mode, int padding) {
		super(iv, 8, 8, mode, padding);
		this.subKeys = new int[32];

		KeySchedule.expandKey(key, 0, subKeys);
		this.key = key;

		// IV and padding are enabled.
		ivEnabled = true;
		paddingEnabled = true;
	}

	@Override
	protected void setupCipher() throws Exception {
		KeySchedule.expandKey(this.key, subKeys);
	}

	@Override
	protected void processBlock() throws Exception {
		if (mode == 4 || mode == 3)
			KeySchedule.decryptBlock(block, subKeys);
		else
			KeySchedule.encryptBlock(block, subKeys);
	}
}
