/*
 * Encodes and decodes a composite value made of seven nested elements in a fixed order: three
 * required sections, an optional element tagged 160, two more required sections, and an optional
 * element tagged 161. encode writes each part that is present into a scratch DerBuffer, wraps that
 * content under this element's own tag 48 and copies the bytes to the output. decode opens the
 * nested content, reads the header and then reads the parts in the same order. The two optional
 * parts are found on decode only by peeking at the next identifier, so their presence flags come
 * from the input, not from earlier state.
 */
package ObtaNia;

class ExtendedHeader extends DerElement
{
  //-----------------------------------------------------------------------------------------------

  DerElement section1;
  CompositeRecordCodec section2;
  DerElement section3;
  DerElement optionalSection160;
  DerElement section4;
  DerElement section5;
  DerElement optionalSection161;

  //-----------------------------------------------------------------------------------------------

  /**
   * Constructor.
   */
  public ExtendedHeader()
  {
    section1 = new DerElement();
    section2 = new CompositeRecordCodec();
    section3 = new DerElement();
    optionalSection160 = new DerElement();
    section4 = new DerElement();
    section5 = new DerElement();
    optionalSection161 = new DerElement();
    tag = 48;

    optionalSection160.setPresent(false);
    optionalSection161.setPresent(false);

    optionalSection160.tag = 160;
    optionalSection161.tag = 161;
  }

//-------------------------------------------------------------------------------------------------
// public methods
//-------------------------------------------------------------------------------------------------

  @Override
  public void encode(DerBuffer output) throws CryptoException
  {
    DerBuffer c = new DerBuffer();

    section1.writeTo(c);
    section2.writeTo(c);
    section3.writeTo(c);

    if (optionalSection160.isPresent())
    {
      // The tag is set again just before writing, so the element goes out as 160 even if its tag
      // field was changed after construction; 161 below works the same way.
      optionalSection160.tag = 160;
      optionalSection160.writeTo(c);
    }

    section4.writeTo(c);
    section5.writeTo(c);

    if (optionalSection161.isPresent())
    {
      optionalSection161.tag = 161;
      optionalSection161.writeTo(c);
    }

    c.wrap(tag);
    output.write(c.toByteArray());
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void decode(DerBuffer buffer) throws CryptoException
  {
    DerBuffer c = buffer.openNested();
    readHeader(c);

    section1.readFrom(c);
    section2.readFrom(c);
    section3.readFrom(c);

    if (c.peekId() == 160)
    {
      optionalSection160.setPresent(true);
      optionalSection160.readFrom(c);
    }
    else
      optionalSection160.setPresent(false);

    section4.readFrom(c);
    section5.readFrom(c);

    if (c.peekId() == 161)
    {
      optionalSection161.setPresent(true);
      optionalSection161.readFrom(c);
    }
    else
      optionalSection161.setPresent(false);

    c.closeNested();
  }

}
