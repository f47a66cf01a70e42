package ObtaNia;

import java.security.MessageDigest;

/**
 * HMAC (RFC 2104) over a 64-byte-block digest.
 */
abstract class DigestKeyBase
{
	/** The key as one block: hashed first if longer than a block, then padded with zeros. */
	static byte[] computeKey(MessageDigest md, byte[] key)
	{
		byte[] block = new byte[64];
		if (key.length > block.length)
			key = md.digest(key);
		System.arraycopy(key, 0, block, 0, key.length);
		return block;
	}

	/** HMAC of data under a key block from computeKey. */
	static byte[] computeKey(MessageDigest md, byte[] keyBlock, byte[] data)
	{
		// The inner pass hashes the key XOR 0x36 and then the data. The outer pass hashes the key
		// XOR 0x5c and then the inner digest.
		byte[] pad = new byte[keyBlock.length];
		for (int i = 0; i < pad.length; i++)
			pad[i] = (byte) (keyBlock[i] ^ 0x36);
		md.update(pad);
		byte[] inner = md.digest(data);
		for (int i = 0; i < pad.length; i++)
			pad[i] = (byte) (keyBlock[i] ^ 0x5c);
		// md.digest reset md, so the outer pass starts fresh.
		md.update(pad);
		return md.digest(inner);
	}
}
