package ObtaNia;

class CompositeRecordCodec extends DerElement {
  DerElement part1 = new DerElement();
  DerElement part2 = new DerElement();
  public CompositeRecordCodec()
  {
    super();
    tag = 48;
  }
  @Override
  public void encode(DerBuffer os) throws CryptoException {
    // Both parts are encoded into a scratch buffer first, so the header can be written once the
    // content length is known.
    DerBuffer temp = new DerBuffer();
    part1.encode(temp);
    part2.encode(temp);
    temp.wrap(tag);
    os.write(temp.toByteArray());
  }
  @Override
  public void decode(DerBuffer is) throws CryptoException {
    // Reads from a nested view of this element; the parts must be decoded in the same order encode
    // writes them.
    DerBuffer snap = is.openNested();
    readHeader(snap);
    part1.decode(snap);
    part2.decode(snap);
    snap.closeNested();
  }
}
