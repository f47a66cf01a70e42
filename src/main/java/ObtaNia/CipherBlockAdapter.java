package ObtaNia;

class CipherBlockAdapter extends BlockCipherBase {

	private CipherKey cipher = new CipherKey();

	CipherBlockAdapter(byte[] k, byte[] t, int h, int iBlockSize) {
		// Fixed block and step size of 8 bytes.
		super(t, 8, 8, h, iBlockSize);

		// The key is set before the adapter is marked ready for repeated multi-block use.
		cipher.setKey(k);
		initialized = true;
		multiBlock = true;
		reusable = true;
	}

	@Override
	protected void processBlock() throws Exception {
		CipherEngine.process(block, cipher);
	}

}
