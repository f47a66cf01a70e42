/*
 * Parses and re-encodes a DER SEQUENCE (tag 48) that holds a content-type object identifier,
 * optionally followed by nested content. `decodeContent` reads the identifier first and then
 * decides whether content follows. With indefinite length it looks for two zero end-of-contents
 * bytes, and otherwise checks whether the identifier already reaches `limit`. The identifier also
 * picks the nested parser that `contentDecoder` runs. `encode` writes the identifier and any
 * present content into a temporary buffer, wraps that buffer with the tag, and then copies it out.
 */
package ObtaNia;

class ContentInfoParser extends DerElement {

  ObjectIdentifierValue contentType = new ObjectIdentifierValue();
  NestedParser contentDecoder = new NestedParser(160);
  private ParserContext pc;

  public ContentInfoParser() {
    // SEQUENCE
    tag = 48;
  }


  public ContentInfoParser(ParserContext pc) {
    this.pc = pc;
    tag = 48;
  }


  @Override
  public void encode(DerBuffer dbo) throws DecodeException {
    DerBuffer content = new DerBuffer();
    contentType.writeTo(content);
    if (contentDecoder.isPresent()) {
      contentDecoder.writeTo(content);
    }
    content.wrap(tag);
    dbo.write(content.toByteArray());
  }


  @Override
  protected int decodeContent(byte[] buffer, int i) {

    // When the identifier is only partly available, the offset reached so far is returned without
    // touching the nested content.
    int next = contentType.parse(buffer, i);
    if (!contentType.complete) return next;

    // `last` is the offset just past the identifier's encoding. With definite length, it equalling
    // or passing `limit` means the sequence holds nothing else.
    int last = contentType.offset + contentType.length;

    if (indefinite) {
      if (next+1 >= buffer.length) return next; // contentType was the last field, we are done
      else if (byteAt(buffer,next) == 0 && byteAt(buffer,next+1) == 0) {
        contentDecoder.setPresent(false);
      }
    }
    else if (last >= limit) {
      contentDecoder.setPresent(false); // contentType reaches the end, no content follows
    }

    if (contentDecoder.isPresent()) {
      // Only these five identifiers are accepted. Any other one present with content raises error
      // 224.
      if (contentType.oid.equals("1.2.840.113549.1.7.1")) {
        next = contentDecoder.parseNested(buffer, next, new DataContentInfo(pc));
      }
      else if (contentType.oid.equals("1.2.840.113549.1.7.3")) {
        next = contentDecoder.parseNested(buffer, next, new EnvelopedInfo(pc));
      }
      else if (contentType.oid.equals("1.2.840.113549.1.7.2")) {
        next = contentDecoder.parseNested(buffer, next, new SignedInfo(pc));
      }
      else if (contentType.oid.equals("1.2.840.113549.1.9.16.1.9")) {
        next = contentDecoder.parseNested(buffer, next, new SequenceCodec(pc));
      }
      else if (contentType.oid.equals("1.2.840.113549.1.7.5")) {
        next  = contentDecoder.parseNested(buffer, next, new DerElement());
      }
      else {
        throw new DecodeException(224,"Unrecognized Content-Type object identifier "+contentType.oid);
      }
    }

    if (contentDecoder.isPresent() && !contentDecoder.complete) return next; // nested content still incomplete
    // `decodeEnd` is reached once the identifier is complete and the content is either absent or
    // fully parsed.
    return decodeEnd(buffer,next);
  }
}
