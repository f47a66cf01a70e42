package ObtaNia;

import java.math.BigInteger;

/**
 * IDEA: the 52 16-bit subkeys of a 128-bit key, their inverses for decryption, and the block
 * function (8 rounds and the output transform) that serves both directions.
 */
class IdeaKeyUtil
{
	/**
	 * 2^16 + 1, the modulus of the multiplication.
	 */
	private static final BigInteger MODULUS = BigInteger.valueOf(0x10001);

	/** The key's eight words, then again after each rotation of the key left by 25 bits. */
	static void expandEncryptKey(byte[] key, short[] subkeys)
	{
		long high = 0;
		long low = 0;
		for (int i = 0; i < 8; i++)
		{
			// Bytes 0-7 form the high 64 key bits and bytes 8-15 the low 64, big-endian; key needs
			// 16 bytes and subkeys 52 slots.
			high = high << 8 | key[i] & 0xff;
			low = low << 8 | key[8 + i] & 0xff;
		}
		for (int i = 0; i < 52; i++)
		{
			// Every eight subkeys the 128-bit key rotates left by 25 bits across both halves.
			if (i > 0 && i % 8 == 0)
			{
				long rotated = high << 25 | low >>> 39;
				low = low << 25 | high >>> 39;
				high = rotated;
			}
			int word = i % 8;
			// Words 0-3 come from high and 4-7 from low, most significant first: word 1 is bits
			// 47..32 of high.
			subkeys[i] = (short) ((word < 4 ? high : low) >>> 48 - 16 * (word % 4));
		}
	}

	static void expandDecryptKey(byte[] key, short[] subkeys)
	{
		short[] e = new short[52];
		expandEncryptKey(key, e);
		// Rounds are taken in reverse: multiplicative keys inverted, additive keys negated, and
		// the two MA keys reused unchanged.
		for (int round = 0; round < 9; round++)
		{
			int from = 48 - 6 * round;
			// The middle rounds take their two additive keys in swapped order.
			int swap = round == 0 || round == 8 ? 0 : 1;
			subkeys[6 * round] = inverse(e[from]);
			subkeys[6 * round + 1] = (short) -e[from + 1 + swap];
			subkeys[6 * round + 2] = (short) -e[from + 2 - swap];
			subkeys[6 * round + 3] = inverse(e[from + 3]);
			// The last group holds only the four keys of the output transform.
			if (round < 8)
			{
				subkeys[6 * round + 4] = e[from - 2];
				subkeys[6 * round + 5] = e[from - 1];
			}
		}
	}

	static void processBlock(byte[] block, short[] subkeys)
	{
		// The block is 8 bytes, four big-endian 16-bit words, and is processed in place.
		int x1 = word(block, 0);
		int x2 = word(block, 2);
		int x3 = word(block, 4);
		int x4 = word(block, 6);
		for (int k = 0; k < 48; k += 6)
		{
			x1 = multiply(x1, subkeys[k]);
			// Subkeys are signed shorts; the mask keeps the sum's low 16 bits, giving addition
			// modulo 2^16.
			x2 = x2 + subkeys[k + 1] & 0xffff;
			x3 = x3 + subkeys[k + 2] & 0xffff;
			x4 = multiply(x4, subkeys[k + 3]);
			int t0 = multiply(x1 ^ x3, subkeys[k + 4]);
			int t1 = multiply((x2 ^ x4) + t0 & 0xffff, subkeys[k + 5]);
			t0 = t0 + t1 & 0xffff;
			x1 ^= t1;
			x4 ^= t0;
			int t = x2 ^ t0;
			x2 = x3 ^ t1;
			x3 = t;
		}
		putWord(block, 0, multiply(x1, subkeys[48]));
		// x3 and x2 trade places to undo the last round's swap; putWord keeps only the low 16
		// bits, so the sums need no mask.
		putWord(block, 2, x3 + subkeys[49]);
		putWord(block, 4, x2 + subkeys[50]);
		putWord(block, 6, multiply(x4, subkeys[51]));
	}

	/** Multiplication modulo 2^16 + 1, where 0 stands for 2^16. */
	private static int multiply(int a, short b)
	{
		// A result of 2^16 leaves the remainder as 0x10000, which the mask turns back into 0.
		long x = a == 0 ? 0x10000 : a;
		long y = b == 0 ? 0x10000 : b & 0xffff;
		return (int) (x * y % 0x10001) & 0xffff;
	}

	private static short inverse(short a)
	{
		// 0 is read as 2^16, which is its own inverse; 65536 casts back to 0.
		return (short) BigInteger.valueOf(a == 0 ? 0x10000 : a & 0xffff).modInverse(MODULUS).intValue();
	}

	private static int word(byte[] block, int offset)
	{
		return (block[offset] & 0xff) << 8 | block[offset + 1] & 0xff;
	}

	private static void putWord(byte[] block, int offset, int value)
	{
		block[offset] = (byte) (value >>> 8);
		block[offset + 1] = (byte) value;
	}
}
