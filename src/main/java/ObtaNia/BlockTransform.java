package ObtaNia;

/** 
 * Triple DES block transforms.
 */
public class BlockTransform
	extends CipherRounds
{



	/** 
	 * Triple DES encryption (encrypt, decrypt, encrypt) of a block.
	 * @param block The block of data to transform.
	 * @param keys1 The first set of keys.
	 * @param keys2 The second set of keys.
	 * @param keys3 The final set of keys.
	 */
	static void encrypt(byte[] block, int[] keys1, int[] keys2, int[] keys3)
	{
		int[] buffer = new int[2];
		//convert the input to a long for processing (byte swapped).
		for (int position = 0, i = 0; i < 2; i++)
		{
			// Four bytes pack into one int low byte first: 01 02 03 04 becomes 0x04030201.
			buffer[i] = block[position++] & 0x0ff | ((block[position++] << 8) & 0x0ff00) |
				((block[position++] << 16) & 0xff0000) | ((block[position++] << 24) & 0xff000000);
		}

		// Encrypt-decrypt-encrypt; with all three key sets equal this matches single DES.
		CipherRounds.encrypt(buffer, keys1);
		CipherRounds.decrypt(buffer, keys2);
		CipherRounds.encrypt(buffer, keys3);


		// transfer the result back to the output
		for (int position = 0, i = 0; i < 2; i++)
		{
			// The bytes are written back in the same low-first order they were read.
			block[position++] = (byte) buffer [i];
			block[position++] = (byte) (buffer [i] >>> 8);
			block[position++] = (byte) (buffer [i] >>> 16);
			block[position++] = (byte) (buffer [i] >>> 24);
		}
	}

	/** 
	 * Triple DES decryption of a block.
	 * @param block The block of data to transform.
	 * @param keys1 The first set of keys.
	 * @param keys2 The second set of keys.
	 * @param keys3 The final set of keys.
	 */
	static void decrypt(byte[] block, int[] keys1, int[] keys2, int[] keys3)
	{
		int[] buffer = new int[2];
		//convert the input to a long for processing (byte swapped).
		for (int position = 0, i = 0; i < 2; i++)
		{
			buffer[i] = block[position++] & 0x0ff | ((block[position++] << 8) & 0x0ff00) |
				((block[position++] << 16) & 0xff0000) | ((block[position++] << 24) & 0xff000000);
		}

		// Inverse order: keys3 first, keys1 last, undoing encrypt exactly.
		CipherRounds.decrypt(buffer, keys3);
		CipherRounds.encrypt(buffer, keys2);
		CipherRounds.decrypt(buffer, keys1);

		// transfer the result back to the output
		for (int position = 0, i = 0; i < 2; i++)
		{
			block[position++] = (byte) buffer [i];
			block[position++] = (byte) (buffer [i] >>> 8);
			block[position++] = (byte) (buffer [i] >>> 16);
			block[position++] = (byte) (buffer [i] >>> 24);
		}
	}


}
