package ObtaNia;

import java.math.BigInteger;

public class RsaPkcs1Cipher {

	public static byte[] decrypt(byte[] cipherText, byte[] modulus, byte[] exponent)
	throws CryptoException
	{
		// Both byte arrays are read as unsigned big-endian numbers, so a leading byte of 0x80 or
		// more is not taken as a sign.
		BigInteger m = new BigInteger(1, modulus);
		BigInteger e = new BigInteger(1, exponent);
		return decryptBlock(cipherText, m, e);
	}

	/**
	 * Decrypt the cipher text using the RSA algorithm.
	 * This function implements the RSA algorithm with PKCS#1 padding.
	 * @param cipherText the cipher text to be decrypted
	 * @return the plain text
	 * @throws CryptoException if an exception occurs
	 */
	private static byte[] decryptBlock(byte[] cipherText, BigInteger m, BigInteger e)
	throws CryptoException
	{
		byte[]		encData;
		byte[]		decData;
		// Modulus size in bytes, rounded up: a 2048-bit modulus gives 256.
		int			length = (m.bitLength()+7)/8;
		BigInteger i = new BigInteger(1, cipherText);
		if (i.compareTo(m) != -1) {
			throw new CryptoException(220
					, "RSA Error: Encrypted data is greater than modulus.");
		}
		BigInteger rsaNumberResult = i.modPow(e, m);
		// toByteArray drops the leading zero byte of a PKCS#1 block, so a well-formed block comes
		// back one byte short, starting at the block type.
		encData = rsaNumberResult.toByteArray();
		if (encData.length != length - 1) {
			// A value of any other length is rejected if it exceeds length-11; otherwise it is
			// returned as it is, with no padding removed.
			if (encData.length > length - 11) {
				String message = "RSA Error: Inadequate amount of padding in encrypted message.";
				if (encData[0] > (byte) 2)
					message = "RSA Error: cipher text may not have been created using the public key corresponding to the specified private key data.";
				throw new CryptoException(220,message);
			}
			decData = encData;
		} else {
			// Minimal Error Checking
			if (encData[0] > (byte) 0x02) {
				throw new CryptoException(220
						, "RSA Error: Incorrect encryption-block formatting.");
			}
			int splitIndex = 1;
			while (splitIndex < encData.length) {
				if (encData[splitIndex] == 0)
					break;
				splitIndex++;
			}
			// Pad bytes occupy indices 1 to splitIndex-1, so splitIndex 9 means the minimum of 8
			// pad bytes.
			if (splitIndex < 9) {
				throw new CryptoException(220
						,	"RSA Error: Inadequate amount of padding in encrypted message.");
			}
			if (splitIndex == encData.length ) {
				throw new CryptoException(220
						,	"RSA Error: No delimiter between padding and encrypted data found.");
			}
			decData = new byte[encData.length-splitIndex-1];
			System.arraycopy(encData, splitIndex+1, decData, 0, decData.length);

		}
		return decData;
	}

	/**
	 * Encrypt the given plain text using the RSA algorithm. This function
	 * implements the RSA algorithm with PKCS#1 padding.
	 * @param plainText the plain text to encrypt
	 * @param privateKey use the private (not the public) key
	 * @return the generated cipher text
	 * @throws CryptoException if an exception occurs
	 */
	public static byte[] encrypt (byte[] plainText, byte[] modulus, byte[] exponent, boolean privateKey)
	throws CryptoException
	{
		return encryptBlock(plainText, new BigInteger(1, modulus), new BigInteger(1, exponent), privateKey);
	}

	/**
	 * Pad the plain text per PKCS#1 (block type 1 with 0xFF bytes when <i>privateKey</i>
	 * is set, otherwise block type 2 with random non-zero bytes) and encrypt it. The
	 * performed operation is
	 *                       <ciphertext> = <padded text> ^ <exponent> mod <modulus>
	 * @param plainText the plain text to encrypt
	 * @param privateKey use the private (not the public) key
	 * @return the generated cipher text
	 * @throws CryptoException if an exception occurs
	 */
	private static byte[] encryptBlock(byte[] plainText, BigInteger m, BigInteger e, boolean privateKey)
	throws CryptoException
	{
		int length = (m.bitLength()+7)/8;
		// Three bytes are fixed: the leading 0x00, the block type and the 0x00 separator. With a
		// 128-byte modulus at most 117 bytes of plain text fit.
		int paddingLength = length - 3 - plainText.length;
		byte[] content;

		if (paddingLength < 8) {
			throw new CryptoException(220
					, "Cannot apply RSA encryption: data is too long.");
		}

		content = new byte[length];
		content [0] = 0x00;
		if (privateKey) {
			content[1] = 0x01;
			for (int count = 0; count < paddingLength; count++) {
				content [2+count] = (byte) 0xFF;
			}
		} else {
			content [1] = 0x02;
			java.util.Random rng = new java.security.SecureRandom();
			
			for (int count = 0; count < paddingLength; count++) {
				// nextInt(255)+1 gives 1 to 255, never zero, so the separator is the first zero
				// after the block type.
				int b = rng.nextInt(255);
				b += 1;
				content[2+count] = (byte) b;
			}
		}
		content[2 + paddingLength] = 0x00;  // Separator between pad and content

		//  Copy the plain text after the separator
		System.arraycopy(plainText, 0, content, 3 + paddingLength, plainText.length);

		BigInteger i = new BigInteger(1, content);
		BigInteger rsaNumberResult = i.modPow(e,	m);

		byte[] resultTemp = rsaNumberResult.toByteArray();

		//  BigInteger.toByteArray() may return one byte too many (a leading sign
		//  byte) or fewer bytes than the modulus length. Handle both possibilities.
		byte[] result;
		// The result is brought to exactly the modulus length: a leading sign byte is dropped and
		// short values are left-padded with zeros.
		if (resultTemp.length == length + 1) {
			if (resultTemp[0] == 0) {
				result = new byte[resultTemp.length -1]; // drop the leading 0
				System.arraycopy(resultTemp, 1, result, 0, result.length);
			} else {
				result = resultTemp;
			}
		} else if (resultTemp.length < length) {
			result = new byte[length];
			for (int c = 0; c < length - resultTemp.length; c++)
				result[c] = 0;
			System.arraycopy(resultTemp, 0, result, length - resultTemp.length, resultTemp.length);
		} else if (resultTemp.length > length) {
			throw(new CryptoException(220, "Length mismatch!"));
		} else {
			result = resultTemp;
		}
		return result;
	}
}
