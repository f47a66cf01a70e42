package ObtaNia;

public interface KeyCallback
{
	/** 
	 * Sets the password.
	 */
	public void setPassword(String password);

	/** 
	 * Derives a symmetric key.
	 */
	public void deriveKey(byte[] password, String keyDerivationAlgorithm, String keyDerivationFunction, String magicString, boolean[] asymIterations);
}
