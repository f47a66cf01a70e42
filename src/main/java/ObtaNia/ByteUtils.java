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

	/** The bytes as text, one character each. */
	public static String toText(byte[] bytes)
	{
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	public static String substring(String s, int start, int end)
	{
		return s.substring(start, end);
	}

	/** Two-byte (UTF-16LE) characters of Latin text become one byte each; other bytes stay as they are. */
	public static byte[] convertWideBytes(byte[] data)
	{
		// An odd length cannot be UTF-16, so the same array comes back.
		if (data.length % 2 != 0)
			return data;
		for (int i = 1; i < data.length; i += 2)
		{
			// One nonzero high byte leaves the data as it is.
			if (data[i] != 0)
				return data;
		}
		// Every character is below 256 here, so each maps to one byte: 41 00 42 00 gives 41 42.
		return toBytes(new String(data, StandardCharsets.UTF_16LE));
	}

	private static final sun.misc.Unsafe UNSAFE;

	static
	{
		try
		{
			java.lang.reflect.Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			UNSAFE = (sun.misc.Unsafe) field.get(null);
		}
		catch (ReflectiveOperationException e)
		{
			// Without Unsafe the class cannot load, and none of its methods can be used.
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Copies count bytes of the source, from the offset on, to native memory at the address. */
	public static void copyToAddress(long address, byte[] source, int offset, int count)
	{
		// Unsafe checks no bounds: offset + count must lie within the source, and the address must
		// hold count writable bytes.
		UNSAFE.copyMemory(source, sun.misc.Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, null, address, count);
	}

	/** The 64-bit FNV-1a hash of the bytes. */
	public static long hash(byte[] data, int offset, int length)
	{
		// Offset basis and prime of 64-bit FNV; an empty range returns the basis.
		long hash = 0xcbf29ce484222325L;
		for (int i = offset; i < offset + length; i++)
			hash = (hash ^ (data[i] & 0xff)) * 0x100000001b3L;
		return hash;
	}
}
