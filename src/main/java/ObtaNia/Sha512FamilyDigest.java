package ObtaNia;

import java.math.BigInteger;

/**
 * The SHA-512 engine (FIPS 180-4) that SHA-384 runs on; the subclass sets digestBits and the
 * initial state in reset.
 */
abstract class Sha512FamilyDigest extends AbstractDigest
{
	/** The first 64 bits of the fractional parts of the cube roots of the first 80 primes. */
	private static final long[] K = new long[80];

	static
	{
		// p runs through the integers, and only primes fill K, so the loop ends after the 80th
		// prime, 409.
		for (int i = 0, p = 2; i < 80; p++)
		{
			// Certainty 20 bounds the chance of a wrong answer below 2^-20.
			if (BigInteger.valueOf(p).isProbablePrime(20))
			{
				// Scaling by 2^192 = (2^64)^3 makes the integer cube root equal cbrt(p)·2^64, so
				// its low 64 bits are the fractional part.
				BigInteger n = BigInteger.valueOf(p).shiftLeft(192);
				// The start is above every root, because p < 512 gives cbrt(p·2^192) < 8·2^64 =
				// 2^67.
				BigInteger x = BigInteger.ONE.shiftLeft(67), y;
				// Newton's method from above ends at the integer cube root.
				while ((y = x.shiftLeft(1).add(n.divide(x.multiply(x))).divide(BigInteger.valueOf(3))).compareTo(x) < 0)
					x = y;
				// longValue keeps the low 64 bits, dropping the integer part, which is 1 to 7.
				K[i++] = x.longValue();
			}
		}
	}

	protected int digestBits;
	protected long[] state = new long[8];
	private byte[] block = new byte[128];
	private long count;

	@Override
	public void reset() throws DigestException
	{
		// The subclass must set digestBits before this runs, and it fills state itself.
		count = 0;
		// length is the digest size in bytes; for SHA-384 it is 384 / 8 = 48.
		length = digestBits / 8;
	}

	/** Copies this digest's running state into another. */
	protected void copyStateTo(Sha512FamilyDigest other)
	{
		other.digestBits = digestBits;
		other.length = length;
		// The arrays are cloned so that later updates to either digest leave the other unchanged.
		other.state = state.clone();
		other.block = block.clone();
		other.count = count;
	}

	@Override
	protected void update(byte[] input, int offset, int length)
	{
		for (int i = offset; i < offset + length; i++)
		{
			// count mod 128 is the position within the block, and each full 128 bytes is
			// compressed at once.
			block[(int) (count++ & 127)] = input[i];
			if ((count & 127) == 0)
				compress();
		}
	}

	@Override
	protected byte[] finish()
	{
		// The bit length is taken before the padding's own update changes count.
		long bits = count << 3;
		// The padding brings the total to a multiple of 128 with room for 0x80 and the 16-byte
		// length. For example, count 0 gives 128 bytes, count 111 gives 17, and count 112 gives
		// 144, for a total of 256.
		byte[] tail = new byte[(int) (239 - (count & 127)) % 128 + 17];
		tail[0] = (byte) 0x80;
		// Only the low 8 bytes of the 128-bit length are written, big-endian; the 8 bytes before
		// them stay zero.
		for (int i = 0; i < 8; i++)
			tail[tail.length - 1 - i] = (byte) (bits >>> 8 * i);
		update(tail, 0, tail.length);
		byte[] out = new byte[digestBits / 8];
		// Bytes are taken big-endian from the state words and cut to digestBits / 8, e.g. six
		// words for 48 bytes.
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (state[i >> 3] >>> 56 - 8 * (i & 7));
		return out;
	}

	private void compress()
	{
		long[] w = new long[80];
		// The block is loaded as 16 big-endian 64-bit words.
		for (int i = 0; i < 128; i++)
			w[i >> 3] = w[i >> 3] << 8 | block[i] & 0xff;
		// This expands the 16 words to 80 with the SHA-512 small sigma functions.
		for (int i = 16; i < 80; i++)
			w[i] = w[i - 16] + (Long.rotateRight(w[i - 15], 1) ^ Long.rotateRight(w[i - 15], 8) ^ w[i - 15] >>> 7)
				+ w[i - 7] + (Long.rotateRight(w[i - 2], 19) ^ Long.rotateRight(w[i - 2], 61) ^ w[i - 2] >>> 6);
		long a = state[0], b = state[1], c = state[2], d = state[3], e = state[4], f = state[5], g = state[6], h = state[7];
		for (int i = 0; i < 80; i++)
		{
			long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41))
				+ (e & f ^ ~e & g) + K[i] + w[i];
			long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39)) + (a & b ^ a & c ^ b & c);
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
