package ObtaNia;

import java.util.zip.Adler32;

/** 
 * The Adler-32 checksum, with its value as the four big-endian bytes of a zlib footer.
 */
class Adler32Checksum
	extends Adler32
{

	public byte[] getChecksumBytes()
	{
		long value = getValue();
		// Most significant byte first: the value 0x01020304 gives {1, 2, 3, 4}.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
