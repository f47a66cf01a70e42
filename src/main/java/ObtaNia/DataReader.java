package ObtaNia;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads byte strings, each a 4-byte big-endian length and that many bytes, from a key blob.
 */
class DataReader extends DataInputStream
{
	DataReader(byte[] blob)
	{
		super(new ByteArrayInputStream(blob));
	}

	byte[] readBytes() throws IOException
	{
		// The length comes from the first 4 bytes. A negative value makes the allocation throw.
		byte[] bytes = new byte[readInt()];
		// This throws EOFException if the blob ends before that many bytes.
		readFully(bytes);
		return bytes;
	}
}
