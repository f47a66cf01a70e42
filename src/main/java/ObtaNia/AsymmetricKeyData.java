package ObtaNia;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Key material of an asymmetric algorithm and the JDK key objects built from it.
 */
abstract class AsymmetricKeyData
{
	/** 1 for RSA, 2 for DSA. */
	protected int keyType;
	protected PublicKey publicKeyObject;
	protected PrivateKey privateKeyObject;

	public abstract int getKeySize();

	/** The JDK key factory for the algorithm, from the named provider or, for null, any. */
	protected KeyFactory getKeyFactory(String algorithm, String provider) throws Exception
	{
		// With null, the first installed provider supporting the algorithm is used. An unknown
		// provider name throws NoSuchProviderException.
		return provider == null ? KeyFactory.getInstance(algorithm) : KeyFactory.getInstance(algorithm, provider);
	}
}
