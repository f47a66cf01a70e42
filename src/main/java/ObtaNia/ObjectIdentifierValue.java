/*
 * Holds a DER object identifier, with tag 6: decodeValue turns the content octets into base-128
 * subidentifiers and formats them as dotted text in oid, which encode writes back out.
 */
package ObtaNia;

class ObjectIdentifierValue
  extends DerElement
{
  public ObjectIdentifierValue()
  {
    tag = 6;
  }
  
  @Override
  public void encode(DerBuffer output)
    throws CodecException
  {
    output.write(this.oid, tag);
  }
  
  @Override
  protected void decodeValue()
  {
    int[] subIds = decodeSubIds();
    this.oid = formatOid(subIds);
  }
  
  private int[] decodeSubIds()
    throws CodecException
  {
    int count = 1;
    int octet = 0;
    int subId = 0;
    int maxSubIds = 255;
    int[] subIds = new int[maxSubIds];
    // An identifier with no content octets is rejected.
    if (this.length == 0) {
      throw new CodecException(446, "Error decoding.");
    }
    int offset = 0;
    int remaining = this.length;
    while (remaining > 0)
    {
      subId = 0;
      do
      {
        // Each octet adds its low 7 bits, and a set high bit means more octets follow; for example
        // 0x81 0x01 gives 129.
        octet = contents[(offset++)] & 0xFF;
        // Checked before the shift, so a value that would need more than 32 bits is rejected.
        if ((subId & 0xFE000000) != 0) {
          throw new CodecException(446, "Error decoding: subidentifier too loong.");
        }
        subId <<= 7;
        subId += (octet & 0x7F);
        remaining--;
      } while ((octet & 0x80) != 0);
      if (count >= maxSubIds) {
        throw new CodecException(446, "Error decoding: MaxObjID value (" + maxSubIds + ") has been reached.");
      }
      // Slot 0 is left free so the first encoded value can be split into two arcs below.
      subIds[(count++)] = subId;
    }
    int[] result = new int[count];
    System.arraycopy(subIds, 0, result, 0, count);
    // the first encoded subidentifier holds the first two arcs
    result[0] = Math.min(result[1] / 40, 2);
    result[1] = (result[1] - 40 * result[0]);
    return result;
  }
  
  private static String formatOid(int[] subIds)
  {
    StringBuffer text = new StringBuffer();
    int count = subIds.length;
    for (int j = 0; j < count; j++)
    {
      // Masking prints each value as unsigned.
      text.append(0xFFFFFFFFL & subIds[j]);
      if (j < count - 1) {
        text.append('.');
      }
    }
    return text.toString();
  }
  
  String oid;
}
