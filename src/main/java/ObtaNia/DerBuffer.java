package ObtaNia;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * DER output, and a reader over encoded bytes. A structure writes its parts into a buffer of its
 * own, wraps them in its tag and writes the result into its parent's buffer.
 */
class DerBuffer
{
	byte[] buf;
	int count;

	/** Reading: the position and the end of the element being read. */
	int pos;
	int end;
	private DerBuffer parent;

	DerBuffer()
	{
		buf = new byte[64];
	}

	DerBuffer(byte[] encoded)
	{
		buf = encoded;
		count = end = encoded.length;
	}

	void write(byte[] bytes)
	{
		if (count + bytes.length > buf.length)
			buf = Arrays.copyOf(buf, Math.max(2 * buf.length, count + bytes.length));
		System.arraycopy(bytes, 0, buf, count, bytes.length);
		count += bytes.length;
	}

	byte[] toByteArray()
	{
		// This returns a copy trimmed to the written length, since buf may have spare capacity.
		return Arrays.copyOf(buf, count);
	}

	/** Makes everything written so far the contents of one element with the given tag. */
	void wrap(int tag)
	{
		byte[] contents = toByteArray();
		// The count is reset before writing, so the header lands at the start, ahead of its
		// contents.
		count = 0;
		writeElement(tag, contents);
	}

	void writeElement(int tag, byte[] contents)
	{
		int n = contents.length;
		// k is the number of long-form length bytes, and n below 128 uses the single short form.
		// For example, n=300 gives (39-23)/8 = 2, so the header is tag 82 01 2C.
		int k = n < 0x80 ? 0 : (39 - Integer.numberOfLeadingZeros(n)) / 8;
		byte[] header = new byte[2 + k];
		// Only the low 8 bits of the tag are written, so a tag must fit in one byte.
		header[0] = (byte) tag;
		header[1] = (byte) (k == 0 ? n : 0x80 | k);
		for (int i = 0; i < k; i++)
			header[2 + i] = (byte) (n >>> 8 * (k - 1 - i));
		write(header);
		write(contents);
	}

	void writeInteger(int value, int tag)
	{
		// BigInteger gives minimal two's-complement bytes, for example 128 as 00 80 and -1 as FF.
		writeElement(tag, BigInteger.valueOf(value).toByteArray());
	}

	/** Writes an object identifier given in dotted form. */
	void write(String oid, int tag)
	{
		String[] arcs = oid.split("\\.");
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		for (int i = 1; i < arcs.length; i++)
		{
			// The first two arcs share one value, 40*first+second. For example, 1.2.840 writes 42,
			// then 86 48. An OID with one arc writes empty contents.
			long value = Long.parseLong(arcs[i]) + (i == 1 ? 40 * Long.parseLong(arcs[0]) : 0);
			// Each arc is written in base 128, high groups first, with the top bit set on every
			// byte but the last.
			for (int shift = (63 - Long.numberOfLeadingZeros(value | 1)) / 7 * 7; shift > 0; shift -= 7)
				contents.write((int) (value >>> shift) & 0x7f | 0x80);
			contents.write((int) value & 0x7f);
		}
		writeElement(tag, contents.toByteArray());
	}

	/** A reader for the next element; its readHeader limits it to that element's contents. */
	DerBuffer openNested()
	{
		// The nested reader shares buf with this reader; no bytes are copied.
		DerBuffer nested = new DerBuffer(buf);
		nested.pos = pos;
		nested.end = end;
		nested.parent = this;
		return nested;
	}

	/** Moves the parent reader past the element this reader was opened for. */
	void closeNested()
	{
		// end is the element's limit once readHeader has run on this reader, so the parent skips
		// any part left unread.
		parent.pos = end;
	}

	boolean isAtEnd()
	{
		return pos >= end;
	}

	int peekId()
	{
		// -1 at the end cannot be confused with any tag byte, which is always 0 to 255.
		return pos < end ? buf[pos] & 0xff : -1;
	}
}
