package ObtaNia;

/**
 * The numbers of an RSA private key, as unsigned big-endian bytes.
 */
class RsaKeyParameters
{
	/**
	 * Because the values are unsigned, a leading byte of 0x80 or more is still positive.
	 */
	byte[] modulus;
	byte[] exponent;
	byte[] privateExponent;
	byte[] primeP;
	byte[] primeQ;
	byte[] crtCoefficient;
}
