package ObtaNia;

public class Sha256Digest
	extends MessageDigestBase
{

	/** 
	 * Creates the Sha256Digest object.
	 * @throws NoSuchAlgorithmException2 Thrown if the specific algorithm is not supported.
	 */
	public Sha256Digest()
		throws NoSuchAlgorithmException2
	{
		// A null initial state is passed to the base.
		this (null);
	}

	/** 
	 * Creates the Sha256Digest object.
	 * @param initialState The initial state.
	 * @throws NoSuchAlgorithmException2 Thrown if the specific algorithm is not supported.
	 */
	public Sha256Digest(byte[] initialState)
		throws NoSuchAlgorithmException2
	{
		// The algorithm name "SHA256" is fixed for this class.
		super("SHA256", initialState);
	}
}
