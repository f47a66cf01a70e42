package ObtaNia;

/**
 * SHA-224 message digest built on DigestBase; it sets the 224-bit digest size
 * and the SHA-224 initial hash values.
 */
public class Digest224 extends DigestBase {

	/**
	 * The setting for this algorithum primes the class with the initial
	 * values neccesary to begin the digest operation
	 */
	public Digest224() {
		digestBits = 224;
		try {
			reset();
		} catch (Exception e) { };
	}

	/**
	 * Provides the dynamic replication of this algorithum and all its member
	 * values.
	 * @return An exact copy of this algorithum
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		Digest224 u = new Digest224();
		copyTo(u);
		return u;
	}

	/**
	 * Restores the algorithum to the initial state so it can be reused
	 * @throws DigestException
	 */
	@Override
	public void reset() throws DigestException {
		super.reset();
		// Written after super.reset() so these SHA-224 starting words are what hashing begins
		// from; words at or above 2^31 appear as negative Java ints.
		state[0] = -1056596264;
		state[1] = 914150663;
		state[2] = 812702999;
		state[3] = -150054599;
		state[4] = -4191439;
		state[5] = 1750603025;
		state[6] = 1694076839;
		state[7] = -1090891868;
	}
}
