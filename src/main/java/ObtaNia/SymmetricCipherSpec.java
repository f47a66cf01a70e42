package ObtaNia;

/**
 * Contains forward and reverse specifications.
 * 
 */
public class SymmetricCipherSpec
    extends CipherSpec
{
    /**
     * Iterations stays 0 here. Both engines receive the same rounds and iterations so that
     * encryption and decryption match.
     */
    private int rounds = 0;
    private int iterations = 0;

    /**
     * Initializes a new instance of the {@link SymmetricCipherSpec} class.
     */
    public SymmetricCipherSpec()
    {
        // initialize the base properties
        this.legalKeySizes = new KeySizeRange[]
        { new KeySizeRange(128, 128, 0) };
        this.legalBlockSizes = new KeySizeRange[]
        { new KeySizeRange(64, 64, 0) };
        this.rounds = 64;
        this.feedbackSize = 64;
        this.blockSize = 64;
        this.keySize = 128;
        this.mode = 1;
        this.padding = 1;
    }

    /**
     * Generates a new key in the key property for this algorithm.
     */
    @Override
    public void generateKey()
        throws DigestException
    {
        // generate the key
        this.setKey(RandomBytes.generate(this.keySize / 8));
    }

    /**
     * Generates a new IV in the initializing vector property for this algorithm.
     */
    @Override
    public void generateIv()
        throws DigestException
    {
        // generate the IV
        this.setIv(RandomBytes.generate(this.blockSize / 8));
    }

    /**
     * Creates an encryptor for this implementation.
     * 
     * @param key
     *            The key data to be used by the engine.
     * @param iv
     *            The IV data to be used by the engine.
     * @return The encryptor to be used to encrypt the data.
     */
    @Override
    public CodecEngine createEncryptor(
        byte[] key,
        byte[] iv)
        throws DigestException
    {
        return new BlockEncryptor(key, iv, this.mode, this.padding, this.rounds, this.iterations);
    }

    /**
     * Creates a decryptor for this implementation.
     * 
     * @param key
     *            The key data to be used by the engine.
     * @param iv
     *            The IV data to be used by the engine.
     * @return The decryptor to be used to decrypt the data.
     */
    @Override
    public CodecEngine createDecryptor(
        byte[] key,
        byte[] iv)
        throws DigestException
    {
        return new BlockDecryptor(key, iv, this.mode, this.padding, this.rounds, this.iterations);
    }
}
