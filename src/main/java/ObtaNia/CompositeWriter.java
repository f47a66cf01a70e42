package ObtaNia;

class CompositeWriter extends ItemBase {
  DelegatingCodec header = new DelegatingCodec();
  PayloadCodec body = new PayloadCodec();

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
    myBuffer.wrapWithTag(tag);
    buffer.write(myBuffer.toByteArray());
  }

  @Override
  protected int decodeContent(
    byte[] in,
    int sx) {
    sx = header.decode(in, sx);

    if (!header.decoded) {
      return sx;
    }

    sx = body.decode(in, sx);

    if (!body.decoded) {
      return sx;
    }

    return decodeEnd(in, sx);
  }
}
