package ObtaNia;

//
// The default implementation of the crypto factory object.
//
class DefaultCryptoFactory
   extends SymmetricCipherSpec
{
}
