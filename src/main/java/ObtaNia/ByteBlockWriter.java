package ObtaNia;

/**
 * Defines an interface to write fixed blocks of bytes regardless of where they
 * are coming from.
 * 
 */
interface ByteBlockWriter
{

   /**
    * Writes the specified set of bytes into the writer.
    * 
    * @param source Source set of bytes.
    * @param offset Offset in the array to start reading bytes from.
    * @param count Number of bytes to read.
    */
   void write( byte[] source,
                      int offset,
                      int count );

}
