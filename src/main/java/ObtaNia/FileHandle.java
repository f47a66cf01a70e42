package ObtaNia;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/** An open file. */
class FileHandle extends RandomAccessFile
{
	FileHandle(String path, String mode) throws FileNotFoundException
	{
		super(path, mode);
	}

	RandomAccessFile getRandomAccessFile()
	{
		return this;
	}

	/**
	 * Cuts the file to size bytes; a size at or beyond the current length leaves the file
	 * unchanged.
	 */
	void truncate(long size) throws IOException
	{
		getChannel().truncate(size);
	}
}
