package ObtaNia;

import java.nio.charset.StandardCharsets;

/** Byte and text helpers. */
public class ByteUtils
{
	/** The text's characters as bytes, one each. */
	public static byte[] toBytes(String s)
	{
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static String substring(String s, int start, int end)
	{
		return s.substring(start, end);
	}

	/** Two-byte (UTF-16LE) characters of Latin text become one byte each; other bytes stay as they are. */
	public static byte[] convertWideBytes(byte[] data)
	{
		if (data.length % 2 != 0)
			return data;
		for (int i = 1; i < data.length; i += 2)
		{
			if (data[i] != 0)
				return data;
		}
		return toBytes(new String(data, StandardCharsets.UTF_16LE));
	}
}
