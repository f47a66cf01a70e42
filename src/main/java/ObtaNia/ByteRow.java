package ObtaNia;

import java.io.ByteArrayOutputStream;

/** A binary table row being built. */
public class ByteRow extends ByteArrayOutputStream
{
	public void append(int b)
	{
		write(b);
	}

	public void appendData(byte[] bytes)
	{
		write(bytes, 0, bytes.length);
	}

	/**
	 * Replaces the contents with the bytes.
	 */
	public void setBytes(byte[] bytes)
	{
		reset();
		appendData(bytes);
	}
}
