/*
 * Encodes and decodes a DER SEQUENCE (tag 0x30) made of a header element followed by a body
 * element. Encoding writes both children into a scratch buffer, wraps it with the tag and copies
 * the bytes out. Decoding returns the position reached as soon as either child is incomplete.
 */
package ObtaNia;

class CompositeEncoder extends DerElement {
  DerElement header = new DerElement();
  DerElement body = new DerElement();

  public CompositeEncoder() {
    tag = 0x30;
  }

  @Override
  public void encode(
    DerBuffer buffer)
    throws DecodeException {
    DerBuffer myBuffer = new DerBuffer();

    header.encode(myBuffer);
    body.encode(myBuffer);
    myBuffer.wrap(tag);
    buffer.write(myBuffer.toByteArray());
  }

  @Override
  protected int decodeContent(
    byte[] in,
    int pos) {
    pos = header.decode(in, pos);

    if (!header.complete) {
      return pos;
    }

    pos = body.decode(in, pos);

    if (!body.complete) {
      return pos;
    }

    return decodeEnd(in, pos);
  }
}
