package ObtaNia;

/**
 * A 16-round Feistel cipher on 8-byte blocks whose round keys run as a palindrome, so that one
 * pass encrypts and a second pass decrypts.
 */
class CipherEngine
{
	static void process(byte[] block, CipherKey key)
	{
		int left = word(block, 0);
		int right = word(block, 4);
		for (int round = 0; round < 16; round++)
		{
			// Round keys run 0 to 7, then 7 to 0, so round 9 uses index 6. This symmetry lets a
			// second pass undo the first.
			int k = Math.min(round, 15 - round);
			int next = left ^ ((right << 4 ^ right >>> 5) + right ^ key.words[k & 3] + k * 0x9e3779b9);
			left = right;
			right = next;
		}
		// The halves leave swapped, as the second pass needs them.
		putWord(block, 0, right);
		putWord(block, 4, left);
	}

	private static int word(byte[] block, int offset)
	{
		return block[offset] << 24 | (block[offset + 1] & 0xff) << 16 | (block[offset + 2] & 0xff) << 8 | block[offset + 3] & 0xff;
	}

	private static void putWord(byte[] block, int offset, int value)
	{
		for (int i = 0; i < 4; i++)
			block[offset + i] = (byte) (value >>> 24 - 8 * i);
	}
}
