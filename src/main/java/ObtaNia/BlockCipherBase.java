package ObtaNia;

import java.util.Arrays;

/**
 * Base of the block ciphers: the subclass transforms block in place (processBlock), this class
 * runs it over the data. Modes 3 and 4 decrypt, the others encrypt; with an IV the blocks are
 * chained (CBC), without one each stands alone (ECB); a padding other than 0 adds PKCS#5 padding.
 * In feedback mode (OFB) the block function runs on the register, and its output is XORed with
 * the data in both directions.
 */
abstract class BlockCipherBase implements CodecEngine
{
	protected byte[] block;
	protected byte[] key;
	protected final byte[] iv;
	protected final int mode;
	protected boolean encryptMode;
	protected boolean ivEnabled;
	protected boolean paddingEnabled;
	protected boolean feedbackMode;

	/** False until setupCipher has run; a subclass that is ready from its constructor sets it. */
	protected boolean initialized;

	/** Set by subclasses: the key is expanded, several blocks go in one call, it can be reused. */
	protected boolean keyLoaded;
	protected boolean multiBlock;
	protected boolean reusable;

	protected BlockCipherBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding)
	{
		this.iv = iv;
		this.mode = mode;
		block = new byte[inputBlockSize];
		encryptMode = mode != 3 && mode != 4;
		ivEnabled = iv != null;
		paddingEnabled = padding != 0;
	}

	/** Prepares the cipher before its first block. */
	protected void setupCipher() throws Exception
	{
	}

	protected abstract void processBlock() throws Exception;

	@Override
	public byte[] transformFinalBlock(byte[] input, int offset, int count)
	{
		try
		{
			if (!initialized)
			{
				// setupCipher runs once, before the first block; a subclass that set initialized
				// itself skips it.
				setupCipher();
				initialized = true;
			}
			int n = block.length;
			// OFB never pads, so its output has the length of its input.
			boolean pad = paddingEnabled && !feedbackMode;
			// Always adds 1 to n bytes. With n = 8, 13 bytes get 3 bytes of value 3 and 16 bytes
			// get a full block of value 8, so decryption always has padding to strip.
			int padding = pad && encryptMode ? n - count % n : 0;
			// Reading past the input's end zero-fills; the fill then writes the pad value there.
			byte[] data = Arrays.copyOfRange(input, offset, offset + count + padding);
			Arrays.fill(data, count, data.length, (byte) padding);
			byte[] out = new byte[data.length];
			// A copy, so chaining never changes the stored IV; without an IV the chain starts at
			// zero.
			byte[] chain = ivEnabled ? iv.clone() : new byte[n];
			for (int p = 0; p < data.length; p += n)
			{
				// A last partial block is zero-filled here, and the copy into out keeps only its
				// real bytes.
				byte[] in = Arrays.copyOfRange(data, p, p + n);
				System.arraycopy(feedbackMode ? chain : in, 0, block, 0, n);
				if (ivEnabled && encryptMode && !feedbackMode)
					xor(block, chain);
				processBlock();
				if (feedbackMode)
				{
					// The next register is the block function's output, taken before the data is
					// XORed in.
					chain = block.clone();
					xor(block, in);
				}
				else if (ivEnabled)
				{
					if (!encryptMode)
						xor(block, chain);
					// Decryption chains on the ciphertext block it read; encryption chains on the
					// one it wrote.
					chain = encryptMode ? block.clone() : in;
				}
				System.arraycopy(block, 0, out, p, Math.min(n, data.length - p));
			}
			// Decryption drops as many trailing bytes as the last byte's value.
			return pad && !encryptMode ? Arrays.copyOf(out, out.length - out[out.length - 1]) : out;
		}
		catch (Exception e)
		{
			// A CryptoException passes through unchanged; anything else is wrapped in one.
			throw e instanceof CryptoException ? (CryptoException) e : new CryptoException(e);
		}
	}

	private static void xor(byte[] target, byte[] with)
	{
		for (int i = 0; i < target.length; i++)
			target[i] ^= with[i];
	}
}
