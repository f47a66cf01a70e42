package ObtaNia;

/**
 * XTEA on 8-byte blocks under a 128-bit key: rounds Feistel rounds (two a cycle), the whole
 * block function run iterations + 1 times.
 */
class BlockEncryptor extends BlockCipherBase
{
	private static final int DELTA = 0x9e3779b9;
	private final int[] k = new int[4];
	private final int rounds;
	private final int iterations;

	BlockEncryptor(byte[] key, byte[] iv, int mode, int padding, int rounds, int iterations)
	{
		super(iv, 8, 8, mode, padding);
		for (int i = 0; i < 16; i++)
			k[i / 4] = k[i / 4] << 8 | key[i] & 0xff;
		this.rounds = rounds;
		this.iterations = iterations;
		// Ready from here, so setupCipher never runs.
		initialized = true;
		keyLoaded = true;
	}

	@Override
	protected void processBlock()
	{
		int v0 = block[0] << 24 | (block[1] & 0xff) << 16 | (block[2] & 0xff) << 8 | block[3] & 0xff;
		int v1 = block[4] << 24 | (block[5] & 0xff) << 16 | (block[6] & 0xff) << 8 | block[7] & 0xff;
		// Runs iterations + 1 passes, so 0 gives one pass.
		for (int n = 0; n <= iterations; n++)
		{
			if (encryptMode)
			{
				// One cycle is two rounds: 32 rounds give 16 cycles, and an odd count drops the
				// last round.
				for (int i = 0, sum = 0; i < rounds / 2; i++)
				{
					v0 += (v1 << 4 ^ v1 >>> 5) + v1 ^ sum + k[sum & 3];
					sum += DELTA;
					v1 += (v0 << 4 ^ v0 >>> 5) + v0 ^ sum + k[sum >>> 11 & 3];
				}
			}
			else
			{
				// Starts at the sum encryption ends with, wrapping mod 2^32, and steps back down.
				for (int i = 0, sum = DELTA * (rounds / 2); i < rounds / 2; i++)
				{
					v1 -= (v0 << 4 ^ v0 >>> 5) + v0 ^ sum + k[sum >>> 11 & 3];
					sum -= DELTA;
					v0 -= (v1 << 4 ^ v1 >>> 5) + v1 ^ sum + k[sum & 3];
				}
			}
		}
		// Writes both words back big-endian.
		for (int i = 0; i < 4; i++)
		{
			block[i] = (byte) (v0 >>> 24 - 8 * i);
			block[4 + i] = (byte) (v1 >>> 24 - 8 * i);
		}
	}
}
