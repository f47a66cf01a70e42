package ObtaNia;

import java.math.BigInteger;

class PrivateKeyDecoder
	extends RsaKeyData
{

	/** 
	 * Create the private key from the decoded key data.
	 * @param secondDecoder The reader for the exponents and primes.
	 * @param firstDecoder The reader for the modulus.
	 * @param providerName The name of the required cryptographic provider.
	 */
	public PrivateKeyDecoder(DataReader secondDecoder, DataReader firstDecoder, String providerName)
	{
		try
		{
			// The second reader must yield e, d, p, q in this order; the modulus comes from the
			// first reader.
			publicExponent = new BigInteger(1, secondDecoder.readBytes());
			privateExponent = new BigInteger(1, secondDecoder.readBytes());
			primeP = new BigInteger(1, secondDecoder.readBytes());
			primeQ = new BigInteger(1, secondDecoder.readBytes());
			modulus = new BigInteger(1, firstDecoder.readBytes());
		}
		catch (Exception e)
		{
			// Any read failure is reported as a wrong password, error 280.
			throw new CodecException(280, "Error decoding key: password was incorrect.");
		}
		buildKey(providerName);
	}
}
