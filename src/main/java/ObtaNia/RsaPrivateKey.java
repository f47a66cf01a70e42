package ObtaNia;

import java.math.BigInteger;

//
// Represents a private key being utilized by the RSA Algorithm.
//
class RsaPrivateKey
   extends RsaKeyData
{

   //
   // Initializes a new instance of the {@link RsaPrivateKey} class.
   //
   // @param parameters Parameters detailing the RSA Private Key.
   // @param password Password for decrypting the private key.
   //
   public RsaPrivateKey( RsaKeyParameters parameters,
                               String password )
   {
      // Let the base application do its stuff
      super();

      // make sure we can make the key pair
      try
      {
         // Set up all the numbers defining the private key
         if (parameters.exponent != null && parameters.exponent.length > 0)
            this.publicExponent = new BigInteger(1, parameters.exponent);
         if (parameters.modulus != null && parameters.modulus.length > 0)
            this.modulus = new BigInteger(1, parameters.modulus);
         if (parameters.privateExponent != null && parameters.privateExponent.length > 0)
            this.privateExponent = new BigInteger(1, parameters.privateExponent);
         if (parameters.primeP != null && parameters.primeP.length > 0)
            this.primeP = new BigInteger(1, parameters.primeP);
         if (parameters.primeQ != null && parameters.primeQ.length > 0)
            this.primeQ = new BigInteger(1, parameters.primeQ);
         if (parameters.crtCoefficient != null && parameters.crtCoefficient.length > 0)
            this.crtCoefficient =
               new BigInteger(1, parameters.crtCoefficient);
      }
      catch (Exception e)
      {
         // Any failure here is reported as a wrong password, whatever the actual cause.
         throw new EncodeException(280,
                                                  "Error decoding key: password was incorrect.");
      }

      // then build the key
      this.buildKey(password);
   }

}
