/*
 * Encodes and decodes a tag-48 DER structure holding two child elements. Both directions handle
 * leading before trailing, so that order must stay the same in each.
 */
package ObtaNia;

class CompositeRecordCodec extends DerElement {
  DerElement leading = new DerElement();
  DerElement trailing = new DerElement();
  public CompositeRecordCodec()
  {
    super();
    tag = 48;
  }
  @Override
  public void encode(DerBuffer os) throws CryptoException {
    DerBuffer temp = new DerBuffer();
    leading.encode(temp);
    trailing.encode(temp);
    // The children are written into a temporary buffer first, so the tag wraps their combined
    // encoding.
    temp.wrap(tag);
    os.write(temp.toByteArray());
  }
  @Override
  public void decode(DerBuffer is) throws CryptoException {
    DerBuffer nested = is.openNested();
    readHeader(nested);
    leading.decode(nested);
    trailing.decode(nested);
    nested.closeNested();
  }
}
