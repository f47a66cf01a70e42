package ObtaNia;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Binary forms of the values in table rows: text in one- or two-byte characters, and numbers. */
public class NumberFormatter
{
	private static Charset charset(boolean wide)
	{
		// Wide text is UTF-16 little endian. Narrow text takes one byte per character, and a
		// character above U+00FF becomes '?'.
		return wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1;
	}

	public static String decodeText(byte[] data, int offset, int length, boolean wide)
	{
		return new String(data, offset, length, charset(wide));
	}

	public static byte[] encodeText(String text, boolean wide)
	{
		return text.getBytes(charset(wide));
	}

	public static byte[] formatDouble(double value)
	{
		// Always little endian: 1.0 gives 00 00 00 00 00 00 F0 3F.
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array();
	}

	/** Four bytes in the byte order given by precision (0 little endian, 1 big endian). */
	public static byte[] formatInteger(long value, int precision, boolean wide)
	{
		// Only the low 32 bits of value are kept. 1 gives 01 00 00 00 little endian and 00 00 00
		// 01 big endian.
		return buffer(4, precision).putInt((int) value).array();
	}

	/** Two bytes in the byte order given by precision. */
	public static byte[] formatShort(short value, int precision, boolean wide)
	{
		return buffer(2, precision).putShort(value).array();
	}

	private static ByteBuffer buffer(int size, int precision)
	{
		// Any precision other than 1 gives little endian.
		return ByteBuffer.allocate(size).order(precision == 1 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
	}

	/** The text without its trailing blanks (and zero characters). */
	public static String format(String text)
	{
		// Only trailing spaces and U+0000 are removed, so "ab \0 " gives "ab"; tabs and leading
		// blanks stay.
		return text.replaceAll("[ \\x00]+$", "");
	}
}
