package ObtaNia;

import java.util.Arrays;

/**
 * One DER element (tag, length, contents) and the base of the package's DER structures. It is
 * read from a byte array, where decode returns the position after the element and sets complete
 * (or returns early while bytes are missing), or from a DerBuffer. On its own it keeps its
 * contents whole; a tag of -1 takes any tag.
 */
class DerElement
{
	int tag = -1;

	/** Where the contents start (-1 until the header is read), their length and their end. */
	int offset = -1;
	int length;
	int limit;

	boolean indefinite;
	boolean complete;
	byte[] contents;
	private boolean present = true;
	private boolean required = true;

	public void encode(DerBuffer out)
	{
		if (contents != null)
			out.writeElement(tag, contents);
	}

	public void writeTo(DerBuffer out)
	{
		encode(out);
	}

	public void decode(DerBuffer in)
	{
		in.pos = decode(in.buf, in.pos);
	}

	public void readFrom(DerBuffer in)
	{
		decode(in);
	}

	public int parse(byte[] buffer, int pos)
	{
		return decode(buffer, pos);
	}

	public int decode(byte[] buffer, int pos)
	{
		// A finished element returns the position unchanged, so a repeated call consumes nothing.
		if (complete)
			return pos;
		// The header is read only once; a later call resumes in the contents.
		if (offset < 0)
		{
			// An optional element whose tag is not next is absent.
			if (!required && tag >= 0 && byteAt(buffer, pos) != tag)
			{
				present = false;
				complete = true;
				return pos;
			}
			// If the header is not all there, the same position is returned so the caller can
			// retry with more bytes.
			if (!readHeader(buffer, pos))
				return pos;
			pos = offset;
		}
		return decodeContent(buffer, pos);
	}

	/** Reads the element's header at the reader's position and limits the reader to its contents. */
	void readHeader(DerBuffer in)
	{
		// Here a truncated header throws instead of waiting for more bytes.
		if (!readHeader(in.buf, in.pos))
			throw new DecodeException(446, "Error decoding.");
		in.pos = offset;
		in.end = limit;
		// Because complete is set here, a later byte-array decode of this element returns at once.
		complete = true;
	}

	private boolean readHeader(byte[] buffer, int pos)
	{
		// At least the tag and the first length byte must be inside the buffer.
		if (pos + 1 >= buffer.length)
			return false;
		int found = buffer[pos] & 0xff;
		if (tag >= 0 && found != tag)
			throw new DecodeException(446, "Error decoding: tag " + found + " found where " + tag + " was expected.");
		int n = buffer[pos + 1] & 0xff;
		int p = pos + 2;
		// 0x80 is the indefinite form: the contents run to the end-of-contents octets, and length
		// stays 0.
		boolean open = n == 0x80;
		if (n > 0x80)
		{
			// In the long form the low 7 bits count the length bytes; for example, 82 01 2C gives
			// 300.
			int end = p + n - 0x80;
			if (end > buffer.length)
				return false;
			for (n = 0; p < end; p++)
				n = n << 8 | buffer[p] & 0xff;
		}
		// The fields change only once the whole header is available, so a retry starts clean.
		tag = found;
		indefinite = open;
		offset = p;
		length = open ? 0 : n;
		limit = p + length;
		return true;
	}

	/** Takes the contents whole; a constructed structure overrides this to decode its parts. */
	protected int decodeContent(byte[] buffer, int pos)
	{
		// If the contents are not all present yet, this waits without consuming anything.
		if (limit > buffer.length)
			return pos;
		contents = Arrays.copyOfRange(buffer, offset, limit);
		decodeValue();
		complete = true;
		return limit;
	}

	/** Turns the contents into the element's value; a raw element keeps the bytes as they are. */
	protected void decodeValue()
	{
	}

	/** Ends a constructed element: past the end-of-contents octets, or at the end of its length. */
	protected int decodeEnd(byte[] buffer, int pos)
	{
		// This steps over the two end-of-contents octets once both are in the buffer.
		if (indefinite)
		{
			if (pos + 1 >= buffer.length)
				return pos;
			pos += 2;
		}
		else
			pos = limit;
		complete = true;
		return pos;
	}

	int byteAt(byte[] buffer, int pos)
	{
		return pos < buffer.length ? buffer[pos] & 0xff : -1;
	}

	/** Lets the element be decoded again. */
	public void reset()
	{
		// tag keeps the value last read, so a second decode expects the same tag.
		complete = false;
		offset = -1;
	}

	public boolean isPresent()
	{
		return present;
	}

	public void setPresent(boolean value)
	{
		present = value;
	}

	public void setRequired(boolean value)
	{
		required = value;
	}
}
