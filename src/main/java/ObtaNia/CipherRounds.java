package ObtaNia;

/**
 * DES (FIPS 46-3): the key schedule (16 round keys of 48 bits, two ints each, 32 ints in all)
 * and the rounds, over 8-byte blocks or over two ints packed low byte first (see BlockTransform).
 */
class CipherRounds
{
	private static final byte[] PC1 = { 57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35,
		27, 19, 11, 3, 60, 52, 44, 36, 63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37, 29,
		21, 13, 5, 28, 20, 12, 4 };
	private static final byte[] PC2 = { 14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27,
		20, 13, 2, 41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };
	private static final byte[] P = { 16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10, 2, 8, 24, 14, 32,
		27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25 };
	/** The S-boxes, row by row, one hex digit an entry. */
	private static final String[] S = { "e4d12fb83a6c59070f74e2d1a6cb953841e8d62bfc973a50fc8249175b3ea06d",
		"f18e6b34972dc05a3d47f28ec01a69b50e7ba4d158c6932fd8a13f42b67c05e9",
		"a09e63f51dc7b428d709346a285ecbf1d6498f30b12c5ae71ad069874fe3b52c",
		"7de3069a1285bc4fd8b56f03472c1ae9a690cb7df13e52843f06a1d8945bc72e",
		"2c417ab6853fd0e9eb2c47d150fa3986421bad78f9c5630eb8c71e2d6f09a453",
		"c1af92680d34e75baf427c9561de0b389ef528c3704a1db6432c95fabe17608d",
		"4b2ef08d3c975a61d0b7491ae35c2f8614bdc37eaf6805926bd814a7950fe23c",
		"d2846fb1a93e50c71fd8a374c56b0e927b419ce206adf35821e74a8dfc90356b" };
	/** The initial permutation, its inverse and the expansion, which follow simple patterns. */
	private static final byte[] IP = new byte[64];
	private static final byte[] FP = new byte[64];
	private static final byte[] E = new byte[48];

	static
	{
		for (int i = 0; i < 64; i++)
		{
			int row = i / 8;
			// Row 0 starts at 58, rows 1 to 3 at 60, 62 and 64, and rows 4 to 7 at 57, 59, 61 and
			// 63, each row falling by 8: IP[0] = 58, IP[7] = 2.
			IP[i] = (byte) ((row < 4 ? 58 + 2 * row : 49 + 2 * row) - 8 * (i % 8));
			// FP is the inverse of IP: IP[0] = 58 gives FP[57] = 1.
			FP[IP[i] - 1] = (byte) (i + 1);
		}
		for (int i = 0; i < 48; i++)
			E[i] = (byte) ((4 * (i / 6) + i % 6 + 31) % 32 + 1);
	}

	static void expandKey(byte[] key, int offset, int[] roundKeys)
	{
		// Reads 8 bytes from the offset; PC1 drops their parity bits, leaving 56.
		long cd = permute(toLong(key, offset), 64, PC1);
		for (int round = 0; round < 16; round++)
		{
			// Shifts by one on rounds 1, 2, 9 and 16 and by two otherwise, 28 in all, so C and D
			// end where they started.
			int shift = round == 0 || round == 1 || round == 8 || round == 15 ? 1 : 2;
			long c = cd >>> 28;
			long d = cd & 0xfffffff;
			// Rotates each 28-bit half on its own.
			cd = ((c << shift | c >>> 28 - shift) & 0xfffffff) << 28 | (d << shift | d >>> 28 - shift) & 0xfffffff;
			long roundKey = permute(cd, 56, PC2);
			// The 48-bit key splits into its top 24 bits and its low 24 bits.
			roundKeys[2 * round] = (int) (roundKey >>> 24);
			roundKeys[2 * round + 1] = (int) roundKey & 0xffffff;
		}
	}

	static void expandKey(byte[] key, int[] roundKeys)
	{
		expandKey(key, 0, roundKeys);
	}

	static int[] expand(byte[] key)
	{
		// 16 rounds of two ints each.
		int[] roundKeys = new int[32];
		expandKey(key, 0, roundKeys);
		return roundKeys;
	}

	static void encrypt(int[] data, int[] roundKeys)
	{
		crypt(data, roundKeys, false);
	}

	static void decrypt(int[] data, int[] roundKeys)
	{
		crypt(data, roundKeys, true);
	}

	static void encryptBlock(byte[] block, int[] roundKeys)
	{
		crypt(block, roundKeys, false);
	}

	static void decryptBlock(byte[] block, int[] roundKeys)
	{
		crypt(block, roundKeys, true);
	}

	private static void crypt(int[] data, int[] roundKeys, boolean decrypt)
	{
		// The ints hold their bytes low first; reversing them gives the big-endian 64-bit block.
		long x = des((long) Integer.reverseBytes(data[0]) << 32 | Integer.reverseBytes(data[1]) & 0xffffffffL, roundKeys, decrypt);
		data[0] = Integer.reverseBytes((int) (x >>> 32));
		data[1] = Integer.reverseBytes((int) x);
	}

	private static void crypt(byte[] block, int[] roundKeys, boolean decrypt)
	{
		long x = des(toLong(block, 0), roundKeys, decrypt);
		for (int i = 0; i < 8; i++)
			block[i] = (byte) (x >>> 56 - 8 * i);
	}

	private static long des(long x, int[] roundKeys, boolean decrypt)
	{
		x = permute(x, 64, IP);
		long left = x >>> 32;
		long right = x & 0xffffffffL;
		for (int round = 0; round < 16; round++)
		{
			// Decryption takes the round keys from last to first.
			int k = 2 * (decrypt ? 15 - round : round);
			// Rejoins the two 24-bit halves of the round key.
			long e = permute(right, 32, E) ^ ((long) roundKeys[k] << 24 | roundKeys[k + 1]);
			long f = 0;
			for (int box = 0; box < 8; box++)
			{
				// Box 0 takes the top six bits.
				int six = (int) (e >>> 42 - 6 * box) & 63;
				// The outer two bits pick the row and the middle four the column: 100001 is row 3,
				// column 0, entry 48.
				f = f << 4 | Character.digit(S[box].charAt((six & 32) | (six & 1) << 4 | (six >>> 1 & 15)), 16);
			}
			long next = left ^ permute(f, 32, P);
			left = right;
			right = next;
		}
		// Swaps the halves back before the final permutation, undoing the last round's swap.
		return permute(right << 32 | left, 64, FP);
	}

	/** Bit i of the result (from the top) is bit table[i] of the input (1 is the top of width bits). */
	private static long permute(long in, int width, byte[] table)
	{
		long out = 0;
		for (byte from : table)
			out = out << 1 | (in >>> (width - from)) & 1;
		return out;
	}

	private static long toLong(byte[] bytes, int offset)
	{
		long x = 0;
		for (int i = 0; i < 8; i++)
			x = x << 8 | bytes[offset + i] & 0xff;
		return x;
	}
}
