package ObtaNia;

import java.nio.charset.StandardCharsets;

/** Encodes text as bytes. */
public class TextEncoder
{
	public static byte[] toUtf8Bytes(String s)
	{
		// A null s throws; unpaired surrogates become '?' in the bytes.
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
