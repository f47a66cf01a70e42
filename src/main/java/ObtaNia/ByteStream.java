package ObtaNia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A mutable byte buffer; its text is its bytes one to one (ISO 8859-1). */
public class ByteStream
{
	private byte[] data = new byte[0];

	public void setBytes(byte[] bytes)
	{
		// Null gives an empty buffer; the copy keeps later changes to the caller's array out.
		data = bytes == null ? new byte[0] : bytes.clone();
	}

	public byte[] getBytes()
	{
		// A copy, so changing it leaves the buffer as it is.
		return data.clone();
	}

	/** The bytes from the offset to the end. */
	public byte[] getBytesFrom(int offset)
	{
		return Arrays.copyOfRange(data, offset, data.length);
	}

	public int length()
	{
		return data.length;
	}

	/** Cuts or pads (with zero bytes) to the length. */
	public void setLength(int length)
	{
		data = Arrays.copyOf(data, length);
	}

	public void clear()
	{
		data = new byte[0];
	}

	public void append(byte[] bytes)
	{
		append(bytes, bytes.length);
	}

	public void append(byte[] bytes, int length)
	{
		int old = data.length;
		data = Arrays.copyOf(data, old + length);
		// Needs length to lie within bytes; each call copies the whole buffer once.
		System.arraycopy(bytes, 0, data, old, length);
	}

	public void append(char c)
	{
		// Only the low 8 bits of the character are kept.
		append(new byte[] { (byte) c });
	}

	public void assign(IdocSegment text)
	{
		setBytes(text.getBytes());
	}

	public String getString()
	{
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	/** The integer in the text, or 0. */
	public long toNumber()
	{
		try
		{
			// Surrounding whitespace is ignored; non-digits or a value outside long give 0.
			return Long.parseLong(getString().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void append(String s)
	{
		append(s.getBytes(StandardCharsets.ISO_8859_1));
	}
}
