/*
 * Writes to a file. When the path holds a run of '?' characters and maxBytes is positive, the
 * output is split across numbered files of at most maxBytes bytes each. The '?' run is replaced by
 * a zero-padded counter that starts at 0. openFile closes the current file before opening the
 * next, and bytesWritten counts bytes in the current file only. An existing file raises a
 * DecodeException unless overwrite is set.
 */
package ObtaNia;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class RollingFileOutputStream extends OutputStream {
	OutputStream out = null;
	private boolean overwrite = false;
	private String path = "";
	/**
	 * Zero or a negative value means no splitting, because every check below tests maxBytes > 0.
	 */
	private long maxBytes = 0;
	private long bytesWritten = 0;
	private int fileIndex = 0;

	public RollingFileOutputStream(String path, long maxBytes, boolean overwrite) throws DecodeException {
		// Without a '?' placeholder to number the files, the one file has no size limit.
		this.maxBytes = path.indexOf("?") >= 0 ? maxBytes : 0;
		this.path = path;
		this.overwrite = overwrite;
		
		openFile(path);
	}
	
	private void openFile(String filePath) throws DecodeException {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				throw new DecodeException(304, "Error closing file \"" + filePath + "\".");
			}
		}
		
		bytesWritten = 0;
		
		if(maxBytes > 0) {
			int idx = filePath.indexOf("?");
						
			// inc filename
			int cntr = 0;
						
			// Only the first run of consecutive '?' characters is counted; any later '?' stays in
			// the name as written.
			for(int i = idx; i < filePath.length(); i++) {
				if(filePath.charAt(i) == '?')
					cntr++;
				else
					break;
			}
						
			String sindex = "" + fileIndex;
						
			// Padding only widens the number. With "log???.txt", index 7 gives "log007.txt", while
			// index 1234 gives "log1234.txt".
			while(cntr > sindex.length())
				sindex = "0" + sindex;
						
			filePath = filePath.substring(0, idx) + sindex + filePath.substring(idx + cntr);
			// fileIndex therefore always names the index the next opened file will use.
			fileIndex++;
		}
		
		File file = new File(filePath);
		
		boolean fileExists = file.exists();
		
		// This check happens per file, so a later rollover can fail partway through a write if its
		// numbered file already exists.
		if(!overwrite && fileExists)
			throw new DecodeException(8, "File \"" + filePath + "\" exists and Overwrite is set to false.");

		try {
			out = new BufferedOutputStream(new FileOutputStream(filePath));
		} catch (IOException e) {
			throw new DecodeException(3, "Cannot create file \"" + filePath + "\".");
		}
	}

	@Override
	public void write(byte[] buf) throws IOException {
		write(buf, 0, buf.length);
	}
	
	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		if (buf == null)
		    throw new NullPointerException();
	    else if ((off < 0) || (off > buf.length) || (len < 0) ||
		           ((off + len) > buf.length) || ((off + len) < 0))
		    throw new IndexOutOfBoundsException();
		else if (len == 0)
		    return;
		    
		// Each chunk is capped at the room left in the current file. With maxBytes 100,
		// bytesWritten 90 and len 25, it writes 10 bytes, rolls over, then writes the remaining
		// 15.
		while(len > 0) {
			int bc = len;
			
			if(maxBytes > 0)
				bc = (int) Math.min(len, maxBytes - bytesWritten);
			
			out.write(buf, off, bc);
			
			off += bc;
			len -= bc;
			bytesWritten += bc; 
			
			// The rollover happens as soon as a file fills, so a write that exactly fills a file
			// opens the next file even when nothing more is written.
			if(maxBytes > 0 && bytesWritten >= maxBytes)
				openFile(path);
		}
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}

	@Override
	public void write(int b) throws DecodeException {
		// The single-byte path rolls over before writing rather than after, but it keeps the same
		// per-file limit.
		if(maxBytes > 0 && bytesWritten >= maxBytes)
			openFile(path);

		try {
			out.write(b);
		} catch (IOException e) {
			throw new DecodeException(3, "Cannot create file \"" + path + "\".");
		}

		bytesWritten++;
	}

	public int getFileIndex() {
		return fileIndex;
	}
}
