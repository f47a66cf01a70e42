package ObtaNia;

class CompositeWriter extends DerElement {
  DelegatingCodec header = new DelegatingCodec();
  DerElement body = new DerElement();

  public CompositeWriter() {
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
    int sx) {
    sx = header.decode(in, sx);

    if (!header.complete) {
      return sx;
    }

    sx = body.decode(in, sx);

    if (!body.complete) {
      return sx;
    }

    return decodeEnd(in, sx);
  }
}
