package ObtaNia;

import java.util.Vector;

/**
 * Collection of extension entries written and read as one segment with id 48.
 */
class ExtensionList extends SegmentBase
{
  //-----------------------------------------------------------------------------------------------

  Vector items;

  //-----------------------------------------------------------------------------------------------

  public ExtensionList()
  {
    items = new Vector();
    segmentId = 48;
  }

//-------------------------------------------------------------------------------------------------
// public methods
//-------------------------------------------------------------------------------------------------

  /**
   *
   * Adds an extension instance to the collection.
   *
   * @param value An extension instance.
   *
   */
  public void addExtension(Extension value)
  {
    items.add(value);
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void writeTo(StreamBuffer output) throws CryptoException
  {
    StreamBuffer c = new StreamBuffer();

    // Every item must be an ExtensionEntry when written; any other type throws code 222.
    for (int i=0; i<items.size(); i++)
    {
      if (!(items.get(i) instanceof ExtensionEntry))
        throw new CryptoException(222, "Type validation error in Extensions.");
      ((ExtensionEntry)items.get(i)).writeTo(c);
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

    // Reading replaces the previous items and reads entries until the segment's reader is empty.
    items = new Vector();
    while (!c.isEmpty())
    {
      ExtensionEntry entry = new ExtensionEntry();
      entry.readFrom(c);
      items.add(entry);
    }

    c.close();
  }
}
