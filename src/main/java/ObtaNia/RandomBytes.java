package ObtaNia;

import java.security.SecureRandom;

class RandomBytes
{
	/**
	 * One shared generator serves every call.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A negative count throws NegativeArraySizeException, and zero gives an empty array.
	 */
	static byte[] generate(int count)
	{
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}
