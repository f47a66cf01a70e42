package ObtaNia;

import java.io.IOException;
import java.io.InputStream;

/** 
 * The ZlibInputStream class decompresses data read through the underlying InputStream.
 */
public class ZlibInputStream
	extends FilterInputStreamBase
{

	/** 
	 * The length of the checksum.
	 */
	private static int checksumLength = 4;

	/** 
	 * read header flag.
	 */
	private boolean headerRead = false;

	/**
	 * Adler-32 runs over the decompressed bytes, which the footer is compared against.
	 */
	private Adler32Checksum checksum = new Adler32Checksum();

	/** 
	 * Constructs a ZlibInputStream that reads the header.
	 * @param input The source stream.
	 * @throws IOException Thrown if the header is invalid.
	 */
	public ZlibInputStream(InputStream input)
		throws IOException
	{
		this(input, true);
	}

	/** 
	 * Constructs a ZlibInputStream.
	 * @param input The source stream.
	 * @param includeHeader If true, reads the header. Otherwise no header.
	 * @throws IOException Thrown if the header is invalid.
	 */
	public ZlibInputStream(InputStream input, boolean includeHeader)
		throws IOException
	{
		// The header is read here unless includeHeader is false, when the data starts without one.
		super(input, new ZlibInflater(), 4096);
		headerRead = !includeHeader;
		if (includeHeader)
		{
			readHeader();
		}
	}

	/** 
	 * Reads the header of the stream.
	 * @throws IOException Thrown if the header is invalid.
	 */
	private void readHeader()
		throws IOException
	{
		int h1 = input.read();
		if (h1 == -1)
		{
			throw new IOException("The ZLIB header is invalid.");
		}
		int h2 = input.read();
		if (h2 == -1)
		{
			throw new IOException("The ZLIB header is invalid.");
		}
		// The low four bits of the first byte must be 8, the deflate method.
		if ((h1 & 0xf) != 8)
		{
			throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");
		}
		// Any value above 0x7f means a window field greater than 7.
		if (h1 > 0x7f)
		{
			throw new IOException("Unsupported LZ77 window size.");
		}
		// Bit 0x20 of the second byte flags a preset dictionary.
		if ((h2 & 0x20) == 0x20)
		{
			throw new IOException("Dictionaries are not supported.");
		}
		// The two header bytes as a 16-bit number must divide by 31; for example 0x78 0x9C gives
		// 30876 = 31 × 996.
		if ((((h1 << 8) + h2) % 31) != 0)
		{
			throw new IOException("FCHECK value is incorrect.");
		}
		// The two header bytes count toward the bytes consumed from the source.
		bytesConsumed += 2;
		headerRead = true;
	}

	/** 
	 * Reads data decompressed from the underlying stream.
	 * @param b The buffer into which the data is read.
	 * @param off The position in the buffer to put the data read.
	 * @param len The maximum number of bytes to read.
	 * @throws IOException Thrown if an I/O error occurs.
	 */
	@Override
	public int read(byte[] b, int off, int len)
		throws IOException
	{
		if (!headerRead)
		{
			readHeader();
		}
		int result = super.read(b, off, len);
		// Only bytes actually returned go into the checksum; -1 or 0 leaves it unchanged.
		if (result > 0)
		{
			checksum.update(b, off, result);
		}
		return result;
	}

	/** 
	 * Verifies the checksum.
	 * @throws IOException Thrown if an I/O error occurs.
	 */
	@Override
	protected void verifyChecksum()
		throws IOException
	{
		byte[] footer = readFooter(checksumLength);
		byte[] sourceChecksum = checksum.getChecksumBytes();
		// Bytes are compared one by one; the first mismatch throws error 127.
		for (int i = 0; i < footer.length;i++)
		{
			if (footer[i] != sourceChecksum[i])
			{
				throw new ErrorCodeException(127, "The Adler-32 checksum is incorrect.");
			}
		}
	}
}
