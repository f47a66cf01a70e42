/*
 * Specializes the 64-bit-word digest base for 384-bit output by setting digestBits and loading its
 * own starting state in reset.
 */
package ObtaNia;

public class Sha384Digest extends Sha512FamilyDigest {
    /**
     * digestBits must be set before reset; any DigestException from reset is swallowed.
     */
    public Sha384Digest() {
        digestBits = 384;
        try {
            reset();
        }
        catch (Exception err) {
            // ignore
        }
    }

    /**
     * Copies the running state into a fresh instance, so the clone continues from the same point
     * independently.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Sha384Digest ret = new Sha384Digest();
        copyStateTo(ret);
        return ret;
    }

    /**
     * Overwrites all eight state words after super.reset.
     */
    @Override
    public void reset() throws DigestException {
        super.reset();
        state[0] = 0xcbbb9d5dc1059ed8L;
        state[1] = 0x629a292a367cd507L;
        state[2] = 0x9159015a3070dd17L;
        state[3] = 0x152fecd8f70e5939L;
        state[4] = 0x67332667ffc00b31L;
        state[5] = 0x8eb44a8768581511L;
        state[6] = 0xdb0c2e0d64f98fa7L;
        state[7] = 0x47b5481dbefa4fa4L;
    }
}
