package ObtaNia;

/**
 * SHA-256 (FIPS 180-4). A subclass may set digestBits and other initial state in reset.
 */
class DigestBase extends AbstractDigest
{
	protected int digestBits = 256;
	protected int[] state = new int[8];
	private byte[] block = new byte[64];
	/**
	 * count is the number of bytes taken in; its low 6 bits give the position in block.
	 */
	private long count;

	DigestBase()
	{
		reset();
	}

	@Override
	public void reset() throws DigestException
	{
		count = 0;
		// length is the output size in bytes, for example 32 for 256 bits.
		length = digestBits / 8;
		System.arraycopy(new int[] { 0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f,
			0x9b05688c, 0x1f83d9ab, 0x5be0cd19 }, 0, state, 0, 8);
	}

	/** Copies this digest's running state into another. */
	protected void copyTo(DigestBase other)
	{
		other.digestBits = digestBits;
		other.length = length;
		// The arrays are cloned so that both digests can continue independently.
		other.state = state.clone();
		other.block = block.clone();
		other.count = count;
	}

	@Override
	protected void update(byte[] input, int offset, int length)
	{
		for (int i = offset; i < offset + length; i++)
		{
			block[(int) (count++ & 63)] = input[i];
			// Every 64 bytes the full block is compressed into state.
			if ((count & 63) == 0)
				compress();
		}
	}

	@Override
	protected byte[] finish()
	{
		// The bit count is taken before padding, because update advances count.
		long bits = count << 3;
		// The padding is 0x80, then zeros, then the 64-bit bit count, bringing the total to a
		// multiple of 64. Count 3 gives (119-3)%64+9 = 61 bytes, total 64; count 56 gives 72
		// bytes, total 128.
		byte[] tail = new byte[(int) (119 - (count & 63)) % 64 + 9];
		tail[0] = (byte) 0x80;
		for (int i = 0; i < 8; i++)
			tail[tail.length - 1 - i] = (byte) (bits >>> 8 * i);
		update(tail, 0, tail.length);
		byte[] out = new byte[digestBits / 8];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (state[i >> 2] >>> 24 - 8 * (i & 3));
		return out;
	}

	private void compress()
	{
		int[] w = new int[64];
		for (int i = 0; i < 16; i++)
			w[i] = block[4 * i] << 24 | (block[4 * i + 1] & 0xff) << 16 | (block[4 * i + 2] & 0xff) << 8 | block[4 * i + 3] & 0xff;
		for (int i = 16; i < 64; i++)
			w[i] = w[i - 16] + (Integer.rotateRight(w[i - 15], 7) ^ Integer.rotateRight(w[i - 15], 18) ^ w[i - 15] >>> 3)
				+ w[i - 7] + (Integer.rotateRight(w[i - 2], 17) ^ Integer.rotateRight(w[i - 2], 19) ^ w[i - 2] >>> 10);
		int a = state[0], b = state[1], c = state[2], d = state[3], e = state[4], f = state[5], g = state[6], h = state[7];
		for (int i = 0; i < 64; i++)
		{
			int t1 = h + (Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25))
				+ (e & f ^ ~e & g) + Sha256Digest2.ROUND_CONSTANTS[i] + w[i];
			int t2 = (Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22)) + (a & b ^ a & c ^ b & c);
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
		state[5] += f;
		state[6] += g;
		state[7] += h;
	}
}
