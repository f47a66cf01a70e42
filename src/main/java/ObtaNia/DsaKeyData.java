/*
 * Holds DSA domain parameters and key values as BigIntegers, and turns them into key objects
 * through a KeyFactory. Subclasses fill the fields and then call initKeys, which validates them,
 * derives a missing public value and builds publicKeyObject and privateKeyObject. Every failure is
 * reported as ErrorCodeException 280.
 */
package ObtaNia;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

abstract class DsaKeyData extends AsymmetricKeyData {
    protected BigInteger privateKey = null;
    protected BigInteger prime = null;
    protected BigInteger subprime = null;
    protected BigInteger generator = null;
    protected BigInteger publicKey = null;

    protected DsaKeyData() {
        keyType = 2;
    }

    /**
     * Checks the parameters first and then the key values. If only the private value x is present,
     * the public value is computed as generator^x mod prime, so a private key always yields both
     * key objects. Any failure from the factory is replaced by a single generic message.
     */
    protected void initKeys(String provider) {
        if (prime == null || subprime == null || generator == null) {
            throw new ErrorCodeException(280, "DSA key data is missing one or more parameters.");
        }
        else if (publicKey == null && privateKey == null) {
            throw new ErrorCodeException(280, "DSA key data contained no public or private values.");
        }
        else {
            if (publicKey == null)
                publicKey = generator.modPow(privateKey, prime);
            try {
                KeyFactory kf = getKeyFactory("DSA", provider);
                if (publicKey != null)
                    publicKeyObject = kf.generatePublic(new DSAPublicKeySpec(publicKey, prime, subprime, generator));
                if (privateKey != null)
                    privateKeyObject = kf.generatePrivate(new DSAPrivateKeySpec(privateKey, prime, subprime, generator));
            }
            catch (Exception e) {
                throw new ErrorCodeException(280, "Could not validate DSA key data.");
            }
        }
    }

    /**
     * Reports the bit length of prime, for example 2048 for a 2048-bit prime, and 0 before prime
     * is set.
     */
    @Override
    public int getKeySize() {
        return prime != null ? prime.bitLength() : 0;
    }
}
