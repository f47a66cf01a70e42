package ObtaNia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Subclasses supply reset, update and finish. This class keeps the last result in digest, which
 * getDigest returns without copying.
 */
abstract class AbstractDigest implements Digest
{
  /** Digest length in bytes. */
  protected int length = 0;
  /** The computed digest of the data. */
  protected byte[] digest = new byte[0];
  
  /**
   * Not read or written by any method of this class.
   */
  protected int pending = 0;
  
  /**
   * Creates the Digest based upon the algorithm name.
   * @param algid The algorithm name: "SHA1", "MD5" or "SHA-256".
   * @return A newly created Digest object.
   * @throws DigestException If the algorithm is not supported.
   */
  public static AbstractDigest createDigest(String algid) throws DigestException {
    // Names are matched exactly and case-sensitively, so "sha1" or "SHA-1" are rejected.
    if(algid.equals("SHA1")) {
      // Each call builds a new instance, so callers never share digest state.
      return new Sha1Digest();
    } else if(algid.equals("MD5")) {
      return new MessageDigestBase("MD5", null);
    } else if(algid.equals("SHA-256")) {
      // SHA-256 is served by DigestBase, not a hasher named for the algorithm.
      return new DigestBase();
    } else {
      // Unknown names end here. A null name fails earlier with a NullPointerException from equals.
      throw new DigestException("Hash algorithm " + algid + " is not supported.");
    }
  }
  
  /**
   * Gets the number of bytes returned by getDigest.
   * @see #getDigest()
   * @return The number of bytes returned by getDigest.
   */
  public int getDigestLength() {
    // Stays 0 unless a subclass sets it.
    return length;
  }
  
  /**
   * Gets the digest.
   * @return The digest or empty array if not yet digested.
   */
  public byte[] getDigest() {
    // Returns the stored array itself, so changes made by the caller show in later calls until the
    // next finish replaces it.
    return digest;
  }
  
  /**
   * Copies the bytes to the output buffer <em>and</em> updates the digest.
   * @param source The source, read only.
   * @param sourceOffset Offset to the source to read.
   * @param count The number of bytes to read.
   * @param outBuffer An output buffer.
   * @param outOffset The offset into outBuffer to receive the source.
   * @return The number of bytes read. Will always be the count value.
   * @throws DigestException If the algorithm fails.
   */
  public int updateCopy(byte[] source, int sourceOffset, int count, byte[] outBuffer, int outOffset) throws DigestException {
    // The digest is updated before the copy, so if update throws, outBuffer is left untouched.
    update(source, sourceOffset, count);
    System.arraycopy(source, sourceOffset, outBuffer, outOffset, count);
    return count;
  }
  
  /**
   * Updates the digest, finishes it and returns the bytes from the source.
   * @param source The source, read only.
   * @param sourceOffset Offset to the source to read.
   * @param count The number of bytes to read.
   * @return A copy of the bytes read from source.
   * @throws DigestException If the algorithm fails.
   */
  public byte[] updateAndDigest(byte[] source, int sourceOffset, int count) throws DigestException {
    update(source, sourceOffset, count);
    // Finishes without a reset first, so bytes fed earlier through updateCopy are included in this
    // digest.
    digest = finish();
    // A count of 0 gives an empty array.
    byte[] b = new byte[count];
    System.arraycopy(source, sourceOffset, b, 0, count);
    // Returns the input bytes, not the digest; read the digest with getDigest afterwards.
    return b;
  }
  
  /**
   * Implemented by subclass to reset the digest state prior to a digest() operation.
   * @throws DigestException If the digest cannot be reset.
   */
  public abstract void reset() throws DigestException;
  
  public byte[] digest(byte[] input) throws DigestException {
    // A null input throws a NullPointerException on input.length before reset runs.
    return digestRange(input, 0, input.length);
  }
  
  public byte[] digestRange(byte[] input, int offset, int length) throws DigestException {
    // Reset first so earlier updates do not leak into this one-shot digest.
    reset();
    update(input, offset, length);
    digest = finish();
    // A clone is returned so callers cannot alter the stored digest that getDigest hands out.
    return digest.clone();
  }
  
  /**
   * Digest an InputStream, reading until read returns a value less than 1.
   * This method does not close the input stream passed in.
   * 
   * @param in The InputStream to digest.
   * @return The byte[] of the digest.
   * @throws DigestException If the algorithm fails.
   * @throws IOException When reading from the input fails.
   */
  public byte[] digest(InputStream in) throws DigestException, IOException {
    // Any bytes fed earlier through updateCopy or updateAndDigest are discarded.
    reset();
    // Reads in 32 KB chunks; the loop stops on the first read returning 0 or -1, so a stream that
    // returns 0 before its end is cut short.
    byte[] buf = new byte[32768];
    int count = 0;
    while((count = in.read(buf, 0, buf.length)) > 0) {
      update(buf, 0, count);
    }
    digest = finish();
    // Cloned like digestRange, so the caller cannot alter what getDigest returns.
    return digest.clone();
  }
  
  /**
   * Implemented by subclasses to deliver the next block of input data to the hash algorithm.
   * @param input An array of bytes.
   * @param offset The offset to the first byte in input to place in the hash.
   * @param length The number of bytes to place in the digest.
   * @throws DigestException The algorithm does something wrong.
   */
  protected abstract void update(byte[] input, int offset, int length) throws DigestException;
  
  /**
   * Implemented by subclasses to finish up any hash calculation and return results.
   * @return A byte array of the hash.
   * @throws DigestException If the algorithm fails.
   */
  protected abstract byte[] finish() throws DigestException;
}
