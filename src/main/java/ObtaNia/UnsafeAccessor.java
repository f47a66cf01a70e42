package ObtaNia;

//
// Memory access backed by ByteUtils.
//
class UnsafeAccessor
   extends MemoryAccessor
{

   //
   // Copies the specified bytes to the destination.
   //
   @Override
   public void copyMemory( long destination,
                                 byte[] source,
                                 int sourceOffset,
                                 int count )
   {
      // Writes to a raw address. The caller must ensure that destination has room for count bytes.
      ByteUtils.copyToAddress(destination, source, sourceOffset, count);
   }

   //
   // Returns the hash code for the specified bytes.
   //
   @Override
   public long hashBytes( byte[] data,
                               int offset,
                               int dataLength )
   {
      return ByteUtils.hash(data, offset, dataLength);
   }

}
