/*
 * Adapts a CipherKey to BlockCipherBase: the key is set once at construction, and each block is
 * passed to CipherEngine.process with that key.
 */
package ObtaNia;

class CipherBlockAdapter extends BlockCipherBase {

	private CipherKey cipher = new CipherKey();

	CipherBlockAdapter(byte[] key, byte[] iv, int mode, int padding) {
		super(iv, 8, 8, mode, padding);

		cipher.setKey(key);
		initialized = true;
		multiBlock = true;
		reusable = true;
	}

	@Override
	protected void processBlock() throws Exception {
		CipherEngine.process(block, cipher);
	}

}
