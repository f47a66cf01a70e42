package ObtaNia;

/**
 * A 128-bit key for CipherEngine, as four big-endian words.
 */
class CipherKey
{
	int[] words = new int[4];

	void setKey(byte[] key)
	{
		// Only the first 16 bytes are read, big-endian, into four words.
		for (int i = 0; i < 16; i++)
			words[i / 4] = words[i / 4] << 8 | key[i] & 0xff;
	}
}
