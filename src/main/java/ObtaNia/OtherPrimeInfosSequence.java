package ObtaNia;

class OtherPrimeInfosSequence extends DerSequenceOf {
  public OtherPrimeInfosSequence() {
    // DER SEQUENCE tag
    tag = 48;
  }

  @Override
  public void encode(DerEncoder os) throws ErrorCodeException {
    DerEncoder enc = new DerEncoder();
    for (int i = 0; i < elements.size(); i++) {
      // Every element must be an OtherPrimeInfo; anything else stops encoding with error 222
      // before any bytes reach os.
      if (!(elements.get(i) instanceof OtherPrimeInfo))
        throw new ErrorCodeException(222, "Type validation error in OtherPrimeInfos.");
      ((DerEncodable)elements.get(i)).encode(enc);
    }
    // The elements are encoded into a scratch buffer first so that the SEQUENCE header can carry
    // their total length.
    enc.wrap(tag);
    os.write(enc.toByteArray());
  }


  @Override
  protected DerElement createElement() {
    return new OtherPrimeInfo();
  }
}
