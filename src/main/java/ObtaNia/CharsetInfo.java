package ObtaNia;

/**
 * Static table of known character sets, looked up by numeric index, server-side name or collation
 * name. Lookups scan in array order, so the first match wins.
 */
class CharsetInfo
{
	private String collationName;

	private String description;

	private String mysqlName;

	private String javaName;

	private String javaEncoding;

	private boolean supportsSelect;

	private boolean supportsWrite;

	private byte[] buffer;

	private int mbLength;

	private int priority;

	private int index;

	public static final int UTF8_ID = 33;

	public static final int LATIN1_ID = 8;

	public static final int BINARY_ID = 63;

	/**
	 * Entries are matched by linear scan. The binary entry has no Java encoding, so encode and
	 * decode fall back to "utf8" for it.
	 */
	public static CharsetInfo[] CHARSETS = { new CharsetInfo(UTF8_ID, "utf8", "utf8_general_ci", true, true, 1,
			"utf-8", "utf-8", 1, "UTF-8 Unicode", 3),
			new CharsetInfo(LATIN1_ID, "latin1", "latin1_swedish_ci", true, true, 1, "latin1", "latin1", 1, "cp1252 West European", 1),
			new CharsetInfo(24, "gb2312", "gb2312_chinese_ci", true, true, 1, "gb2312", "gb2312", 1, "GB2312 Simplified Chinese", 2),
			new CharsetInfo(BINARY_ID, "binary", "binary", true, true, 1, null, null, 1, "Binary", 1) };

	/**
	 * Public form for ad hoc entries. Index stays 0, buffer stays null, and the flags stay false.
	 */
	public CharsetInfo(String mysqlName, String javaName, String javaEncoding, int priority)
	{
		this.mysqlName = mysqlName;
		this.javaName = javaName;
		this.javaEncoding = javaEncoding;
		this.priority = priority;
	}

	private CharsetInfo(int index, String mysqlName, String collationName, boolean supportsSelect,
			boolean supportsWrite, int mbLength, String javaName, String javaEncoding,
			int bufferSize, String description, int priority)
	{
		this.index = index;
		this.mysqlName = mysqlName;
		this.collationName = collationName;
		this.supportsSelect = supportsSelect;
		this.supportsWrite = supportsWrite;
		this.mbLength = mbLength;
		this.javaName = javaName;
		this.javaEncoding = javaEncoding;
		buffer = new byte[bufferSize];
		this.description = description;
		this.priority = priority;
	}

	public int getIndex()
	{
		return index;
	}

	public String getMysqlName()
	{
		return mysqlName;
	}

	public String getJavaEncoding()
	{
		return javaEncoding;
	}

	public String getCollationName()
	{
		return collationName;
	}

	public boolean isSelectSupported()
	{
		return supportsSelect;
	}

	public boolean isWriteSupported()
	{
		return supportsWrite;
	}

	public int getMbLength()
	{
		return mbLength;
	}

	public String getDescription()
	{
		return description;
	}

	public int getPriority()
	{
		return priority;
	}

	/**
	 * Returns the shared per-charset buffer, not a copy, so callers writing into it affect every
	 * later caller. Unknown indexes get a fresh one-byte array.
	 */
	public static byte[] getBuffer(int queryIndex)
	{
		CharsetInfo charsetInfo = findByIndex(queryIndex);
		if (charsetInfo != null)
		{
			return charsetInfo.buffer;
		}
		return new byte[1];
	}

	public static String getJavaEncodingByIndex(int queryIndex)
	{
		CharsetInfo charsetInfo = findByIndex(queryIndex);
		if (charsetInfo != null)
		{
			return charsetInfo.javaEncoding;
		}
		return null;
	}

	/**
	 * Case-insensitive match. A null name throws NullPointerException, and no match returns null.
	 */
	public static CharsetInfo findByMysqlName(String queryMysqlName)
	{
		for (int index = 0; index < CHARSETS.length; index++)
		{
			CharsetInfo charsetInfo = CHARSETS[index];
			if (queryMysqlName.equalsIgnoreCase(charsetInfo.getMysqlName()))
			{
				return charsetInfo;
			}
		}
		return null;
	}

	public static CharsetInfo findByCollationName(String queryCollationName)
	{
		for (int index = 0; index < CHARSETS.length; index++)
		{
			CharsetInfo charsetInfo = CHARSETS[index];
			if (queryCollationName.equalsIgnoreCase(charsetInfo.getCollationName()))
			{
				return charsetInfo;
			}
		}
		return null;
	}

	public static CharsetInfo findByIndex(int queryIndex)
	{
		for (int collationIndex = 0; collationIndex < CHARSETS.length; collationIndex++)
		{
			CharsetInfo checkCollation = CHARSETS[collationIndex];
			if (queryIndex == checkCollation.index)
			{
				return checkCollation;
			}
		}
		return null;
	}

	/**
	 * Null input yields "". Unknown indexes decode as "utf8". An unsupported encoding returns null
	 * rather than throwing.
	 */
	public static String decode(byte[] bytes, int queryIndex)
	{
		if (bytes == null)
			return "";

		String encoding = getJavaEncodingByIndex(queryIndex);
		if (encoding == null)
			encoding = "utf8";

		try
		{
			return new String(bytes, encoding);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Null input, or an encoding failure, both yield an empty array rather than null.
	 */
	public static byte[] encode(String text, int queryIndex)
	{
		if (text == null)
			return new byte[0];

		String encoding = getJavaEncodingByIndex(queryIndex);
		if (encoding == null)
			encoding = "utf8";

		try
		{
			return text.getBytes(encoding);
		}
		catch (Exception ex)
		{
			return new byte[0];
		}
	}
}
