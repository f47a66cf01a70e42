package ObtaNia;

/**
 * Segment with id 48 made of five fixed sections and two optional ones with ids 160 and 161.
 */
class ExtendedHeader extends SegmentBase
{
  //-----------------------------------------------------------------------------------------------

  Section1Codec section1;
  CompositeRecordCodec section2;
  Section3Codec section3;
  OptionalSection160 optionalSection160;
  Section4Codec section4;
  Section5Codec section5;
  OptionalSection161 optionalSection161;

  //-----------------------------------------------------------------------------------------------

  /**
   * Constructor.
   */
  public ExtendedHeader()
  {
    section1 = new Section1Codec();
    section2 = new CompositeRecordCodec();
    section3 = new Section3Codec();
    optionalSection160 = new OptionalSection160();
    section4 = new Section4Codec();
    section5 = new Section5Codec();
    optionalSection161 = new OptionalSection161();
    segmentId = 48;

    // Both optional sections start absent, so a new header writes only the fixed sections.
    optionalSection160.setPresent(false);
    optionalSection161.setPresent(false);

    optionalSection160.segmentId = 160;
    optionalSection161.segmentId = 161;
  }

//-------------------------------------------------------------------------------------------------
// public methods
//-------------------------------------------------------------------------------------------------

  @Override
  public void writeTo(StreamBuffer output) throws CryptoException
  {
    StreamBuffer c = new StreamBuffer();

    // The order must match readFrom: sections 1 to 3, optional 160, sections 4 and 5, then
    // optional 161.
    section1.writeTo(c);
    section2.writeTo(c);
    section3.writeTo(c);

    if (optionalSection160.isPresent())
    {
      optionalSection160.setId(160);
      optionalSection160.writeTo(c);
    }

    section4.writeTo(c);
    section5.writeTo(c);

    if (optionalSection161.isPresent())
    {
      optionalSection161.setId(161);
      optionalSection161.writeTo(c);
    }

    c.setId(segmentId);
    output.writeHeader(c.getSection1(), c.getSection2(), c.getSection3(), c.getSection4());
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void readFrom(StreamBuffer buffer) throws CryptoException
  {
    StreamBuffer c = buffer.getReader();
    readHeader(c);

    section1.readFrom(c);
    section2.readFrom(c);
    section3.readFrom(c);

    // Presence is decided by peeking at the next id; the optional sections have no other marker.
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

    c.close();
  }

}
