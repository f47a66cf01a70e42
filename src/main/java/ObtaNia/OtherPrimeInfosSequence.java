/*
 * Encodes a DER SEQUENCE OF OtherPrimeInfo elements and names OtherPrimeInfo as its element type.
 */
package ObtaNia;

class OtherPrimeInfosSequence extends DerSequenceOf {
  public OtherPrimeInfosSequence() {
    // DER SEQUENCE tag
    tag = 48;
  }

  /**
   * Validates and encodes items in list order into a scratch buffer, stopping with error 222 at
   * the first non-OtherPrimeInfo item. Only then does it wrap the buffer with the tag and write
   * it, so a failed check leaves os untouched.
   */
  @Override
  public void encode(DerBuffer os) throws ErrorCodeException {
    DerBuffer enc = new DerBuffer();
    for (int i = 0; i < items.size(); i++) {
      if (!(items.get(i) instanceof OtherPrimeInfo))
        throw new ErrorCodeException(222, "Type validation error in OtherPrimeInfos.");
      ((DerElement)items.get(i)).encode(enc);
    }
    enc.wrap(tag);
    os.write(enc.toByteArray());
  }


  @Override
  protected DerElement createElement() {
    return new OtherPrimeInfo();
  }
}
