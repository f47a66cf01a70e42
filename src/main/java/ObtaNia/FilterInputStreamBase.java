package ObtaNia;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/** 
 * An inflating stream that checks its footer once the compressed data ends.
 */
abstract class FilterInputStreamBase
	extends InflaterInputStream
{

	/** 
	 * The source stream.
	 */
	protected InputStream input;

	/** 
	 * Bytes taken from the source: header, compressed data and footer.
	 */
	protected long bytesConsumed = 0;

	private boolean verified = false;

	protected FilterInputStreamBase(InputStream input, ZlibInflater inflater, int bufferSize)
	{
		super(input, inflater, bufferSize);
		this.input = input;
	}

	/** 
	 * Reads inflated data; at the end of the data the footer is verified, once.
	 */
	@Override
	public int read(byte[] b, int off, int len)
		throws IOException
	{
		int result = super.read(b, off, len);
		if (result == -1 && !verified)
		{
			// Set before the check, so neither a failing check nor a later read at end of stream
			// verifies twice.
			verified = true;
			// getBytesRead counts only the compressed input the inflater took; readFooter adds the
			// footer's bytes.
			bytesConsumed += inf.getBytesRead();
			verifyChecksum();
		}
		return result;
	}

	/** 
	 * Checks the footer against the data read.
	 * @throws IOException Thrown if the footer cannot be read or does not match.
	 */
	protected abstract void verifyChecksum()
		throws IOException;

	/** 
	 * Reads the bytes that follow the compressed data: first those the inflater left in the
	 * buffer, then from the source.
	 */
	protected byte[] readFooter(int length)
		throws IOException
	{
		byte[] footer = new byte[length];
		int count = Math.min(inf.getRemaining(), length);
		// The inflater's unused input sits at the end of the filled part of buf (len bytes), so it
		// starts at len - getRemaining.
		System.arraycopy(buf, this.len - inf.getRemaining(), footer, 0, count);
		// Whatever the buffer lacked comes from the source; an early end throws EOFException.
		while (count < length)
		{
			int n = input.read(footer, count, length - count);
			if (n == -1)
			{
				throw new EOFException("The stream ends before its footer.");
			}
			count += n;
		}
		bytesConsumed += length;
		return footer;
	}
}
