package ObtaNia;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Writes records as encrypted segments of a SegmentedFile, at the position set by setLimit. Each
 * segment holds a fresh IV and the cipher text of 'H' and a record header (label and name, as
 * modified UTF-8) or of 'D' and record data; the key is the start of the SHA-256 digest of the
 * security parameters. Data is buffered until bufferSize bytes are held, a flush or a commit;
 * what is neither flushed nor committed is dropped on close.
 */
class TransformingStream extends OutputStream
{
	private final RandomAccessFile file;
	private final CipherSpec cipherSpec;
	private final byte[] key;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private int bufferSize = 8192;
	private long limit;
	private boolean flushOnWrite;
	private boolean autoCommit;
	private String label = "";

	TransformingStream(RandomAccessFile file, CipherSpec cipherSpec, String securityParams)
	{
		this.file = file;
		this.cipherSpec = cipherSpec;
		// The key is derived once per stream and serves every segment.
		key = deriveKey(cipherSpec, securityParams);
	}

	static byte[] deriveKey(CipherSpec cipherSpec, String securityParams)
	{
		// The digest is cut to keySize / 8 bytes: a 128-bit cipher uses the first 16 of the 32
		// digest bytes.
		return Arrays.copyOf(new Sha256Digest().digest(securityParams.getBytes(StandardCharsets.UTF_8)), cipherSpec.keySize / 8);
	}

	void setBufferSize(int size)
	{
		bufferSize = size;
	}

	void setLimit(long position)
	{
		limit = position;
	}

	void setFlushOnWrite(boolean value) throws IOException
	{
		flushOnWrite = value;
		// Turning the option on writes what is already buffered at once.
		if (value)
			flushBuffer();
	}

	void setAutoCommit(boolean value)
	{
		autoCommit = value;
	}

	void setLabel(String label)
	{
		this.label = label;
	}

	/** Drops the data not yet written. */
	void reset()
	{
		buffer.reset();
	}

	void startRecord(StreamHeader header) throws IOException
	{
		// Pending data is written first, so it stays before the new header in the file.
		flushBuffer();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte('H');
		out.writeUTF(label);
		out.writeUTF(header.name);
		writeSegment(bytes.toByteArray());
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		// The 'D' marker goes only at the start of each buffer, so every data segment begins with
		// exactly one.
		if (buffer.size() == 0)
			buffer.write('D');
		buffer.write(b, off, len);
		// The marker counts toward the size: with 8192, a segment is written once 8193 bytes are
		// held.
		if (flushOnWrite || buffer.size() > bufferSize)
			flushBuffer();
	}

	void flushBuffer() throws IOException
	{
		if (buffer.size() > 0)
		{
			writeSegment(buffer.toByteArray());
			buffer.reset();
		}
	}

	private void writeSegment(byte[] plain) throws IOException
	{
		// A fresh IV for every segment, sized to one cipher block.
		byte[] iv = RandomBytes.generate(cipherSpec.blockSize / 8);
		byte[] sealed = cipherSpec.createEncryptor(key, iv).transformFinalBlock(plain, 0, plain.length);
		// Each write seeks to the limit, so segments land where setLimit placed them wherever the
		// file pointer was moved in between.
		file.seek(limit);
		// The 4-byte big-endian length covers the IV and the cipher text together.
		file.writeInt(iv.length + sealed.length);
		file.write(iv);
		file.write(sealed);
		// The limit moves past this segment, so the next one follows it.
		limit = file.getFilePointer();
		if (autoCommit)
			sync();
	}

	/** Writes what is buffered and makes the file durable. */
	void commit() throws IOException
	{
		flushBuffer();
		sync();
	}

	void sync() throws IOException
	{
		file.getFD().sync();
	}

	@Override
	public void close()
	{
		// Buffered data is dropped and the file stays open.
		buffer.reset();
	}
}
