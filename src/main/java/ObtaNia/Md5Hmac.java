/*
 * Computes MD5-based keyed digests: the constructor derives a key block once through computeKey,
 * and computeHmac reuses it with the same digest for each message.
 */
package ObtaNia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Hmac extends DigestKeyBase {
	byte[] keyBlock;
	MessageDigest md5;

	Md5Hmac(byte[] key) throws CryptoException {
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException nsa) {
			throw new CryptoException(nsa);
		}
		keyBlock = computeKey(md5, key);
	}

	public byte[] computeHmac(byte[] data) {
		return computeKey(md5, keyBlock, data);
	}

}
