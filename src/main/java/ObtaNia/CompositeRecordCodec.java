package ObtaNia;

class CompositeRecordCodec extends EncodedElement {
  LeadingElement part1 = new LeadingElement();
  TrailingElement part2 = new TrailingElement();
  public CompositeRecordCodec()
  {
    super();
    tag = 48;
  }
  @Override
  public void encode(EncodingBuffer os) throws CryptoException {
    // Both parts are encoded into a scratch buffer first, so the header can be written once the
    // content length is known.
    EncodingBuffer temp = new EncodingBuffer();
    part1.encode(temp);
    part2.encode(temp);
    temp.writeHeader(tag);
    os.write(temp.getBytes(), temp.getOffset(), temp.getLength(), temp.getPosition());
  }
  @Override
  public void decode(EncodingBuffer is) throws CryptoException {
    // Reads from a nested view of this element; the parts must be decoded in the same order encode
    // writes them.
    EncodingBuffer snap = is.openNested();
    readHeader(snap);
    part1.decode(snap);
    part2.decode(snap);
    snap.closeNested();
  }
}
