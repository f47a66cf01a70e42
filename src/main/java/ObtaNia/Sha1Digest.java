/*
 * A MessageDigestBase bound to the algorithm name SHA1; the no-argument constructor passes null as
 * its input.
 */
package ObtaNia;

public class Sha1Digest
  extends MessageDigestBase
{
  public Sha1Digest()
    throws InitException
  {
    this(null);
  }
  
  public Sha1Digest(byte[] input)
    throws InitException
  {
    super("SHA1", input);
  }
}
