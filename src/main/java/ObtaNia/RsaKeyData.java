/*
 * Holds RSA key components that subclasses fill in, then buildKey turns them into KeyFactory key
 * objects. A public key is built whenever publicExponent is set. A private key is built whenever
 * privateExponent is set, in CRT form when publicExponent and both primes are present, otherwise
 * from the modulus and private exponent alone.
 */
package ObtaNia;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

abstract class RsaKeyData extends AsymmetricKeyData
{

	/** 
	 * The modulus.
	 */
	protected BigInteger modulus = null;

	/** 
	 * The public exponent.
	 */
	protected BigInteger publicExponent = null;

	/** 
	 * The private exponent.
	 */
	protected BigInteger privateExponent = null;

	/** 
	 * P.
	 */
	protected BigInteger primeP = null;

	/** 
	 * Q.
	 */
	protected BigInteger primeQ = null;

	/** 
	 * PrimeExponentP.
	 */
	protected BigInteger primeExponentP = null;

	/** 
	 * PrimeExponentQ.
	 */
	protected BigInteger primeExponentQ = null;

	/** 
	 * Coefficient.
	 */
	protected BigInteger crtCoefficient = null;

	protected RsaKeyData()
	{
		keyType = 1;
	}

	/** 
	 * Construct the RSA key.
	 * @param providerName The JCE provider.
	 */
	protected void buildKey(String providerName)
		throws KeyDataException
	{
		// A modulus and at least one exponent are required before any key is built.
		if (modulus == null)
		{
			throw new KeyDataException(280, "RSA key data contained no modulus.");
		}
		if (publicExponent == null && privateExponent == null)
		{
			throw new KeyDataException(280, "RSA key data contained no public or private values.");
		}
		try
		{
			KeyFactory rsaFactory = getKeyFactory("RSA", providerName);
			if (publicExponent != null)
			{
				publicKeyObject = rsaFactory.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
			}
			if (privateExponent != null)
			{
				// Missing CRT values are derived. With p=61, q=53 and d=2753: dP = 2753 mod 60 =
				// 53, dQ = 2753 mod 52 = 49, and qInv = 38, since 53*38 = 2014 = 33*61 + 1.
				if (publicExponent != null && primeP != null && primeQ != null)
				{
					if (primeExponentP == null)
					{
						primeExponentP = privateExponent.mod(primeP.subtract(BigInteger.ONE));
					}
					if (primeExponentQ == null)
					{
						primeExponentQ = privateExponent.mod(primeQ.subtract(BigInteger.ONE));
					}
					if (crtCoefficient == null)
					{
						crtCoefficient = primeQ.modInverse(primeP);
					}
					privateKeyObject = rsaFactory.generatePrivate(new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient));
				}
				else
				{
					privateKeyObject = rsaFactory.generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent));
				}
			}
		}
		catch (Exception e)
		{
			// Any provider, spec or arithmetic failure is reported as the same error 280.
			throw new KeyDataException(280, "Could not validate RSA key data.");
		}
	}

	/** 
	 * Gets the key size (in bits).
	 */
	@Override
	public int getKeySize()
	{
		// Returns the modulus bit length, or 0 while no modulus is set.
		return modulus != null ? modulus.bitLength() : 0;
	}
}
