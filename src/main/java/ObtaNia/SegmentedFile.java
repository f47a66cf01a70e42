package ObtaNia;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file of segments, each a 4-byte length and that many bytes. Opening it finds where the last
 * whole segment ends (sizeLimit): new segments go there, and a torn one after it is to be cut
 * off (truncateOffset) before more is written.
 */
abstract class SegmentedFile
{
	protected String securityParams;
	protected FileHandle fileHandle;
	protected int bufferSize;
	protected long sizeLimit;
	protected long truncateOffset;
	private final StreamConfig config;

	protected SegmentedFile(StreamConfig config)
	{
		this.config = config;
	}

	protected void initialize() throws IOException
	{
		bufferSize = config.bufferSize;
		RandomAccessFile file = fileHandle.getRandomAccessFile();
		long size = file.length();
		sizeLimit = 0;
		// Walk the length prefixes while a whole prefix fits. For example, in a 20-byte file whose
		// first segment has length 6, the next segment starts at 10. If that one has length 8, it
		// would end at 22, so sizeLimit stays 10.
		while (sizeLimit + 4 <= size)
		{
			file.seek(sizeLimit);
			// The length is read as unsigned, so a prefix of 0x80000000 or more stays positive
			// instead of moving backwards.
			long next = sizeLimit + 4 + (file.readInt() & 0xffffffffL);
			if (next > size)
				break;
			sizeLimit = next;
		}
		// A value of 0 means there is nothing to cut, as when the file ends exactly on a segment
		// boundary.
		truncateOffset = sizeLimit < size ? sizeLimit : 0;
	}

	public void close() throws IOException
	{
		fileHandle.close();
	}
}
