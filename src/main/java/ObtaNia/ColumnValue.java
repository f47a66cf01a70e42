package ObtaNia;

import java.nio.charset.StandardCharsets;

/** One cell of a table row: the column's layout, its bytes and, where known, its text. */
public class ColumnValue
{
	private final String name;
	private final int length;
	private final int type;
	private final int decimals;
	private final int offset;
	/** Handle of the nested table of a table-typed cell, or -1. */
	private int tableHandle = -1;
	private String text = null;
	public byte[] data = new byte[0];

	public ColumnValue(String name, int length, int type, int decimals, int offset)
	{
		this.name = name;
		this.length = length;
		this.type = type;
		this.decimals = decimals;
		this.offset = offset;
	}

	public String getName()
	{
		return name;
	}

	public int getNameLength()
	{
		return name.length();
	}

	public int getType()
	{
		return type;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getTableHandle()
	{
		return tableHandle;
	}

	public void setData(byte[] bytes, int start, int count)
	{
		// Clears the text, so getValue reads the new bytes.
		data = java.util.Arrays.copyOfRange(bytes, start, start + count);
		text = null;
	}

	public void setText(String value)
	{
		// Leaves the bytes as they are, so getValue and getBinaryValue can disagree.
		text = value;
	}

	/** Sets the text and its bytes. */
	public void setValue(String value)
	{
		// Characters above 255 become '?' in the bytes but stay in the text.
		data = value.getBytes(StandardCharsets.ISO_8859_1);
		text = value;
	}

	/** The text, or the bytes read as text. */
	public String getValue()
	{
		return text != null ? text : new String(data, StandardCharsets.ISO_8859_1);
	}

	public byte[] getBinaryValue()
	{
		// Returns the array itself, not a copy.
		return data;
	}

	/** Reads the text of a binary cell by its type: integers in the byte order given by precision (0 little endian, 1 big endian), packed decimals, floats, else characters in the encoding. */
	void decode(int precision, boolean wideChars, String encoding)
	{
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data).order(precision == 1 ? java.nio.ByteOrder.BIG_ENDIAN : java.nio.ByteOrder.LITTLE_ENDIAN);
		switch (type)
		{
			// Data too short gives an empty text; bytes past the value are ignored.
			case 8: text = data.length >= 4 ? String.valueOf(b.getInt()) : ""; break;
			case 9: text = data.length >= 2 ? String.valueOf(b.getShort()) : ""; break;
			// One unsigned byte: 0xff reads as 255.
			case 10: text = data.length >= 1 ? String.valueOf(data[0] & 0xff) : ""; break;
			case 7: text = data.length >= 8 ? String.valueOf(b.getDouble()) : ""; break;
			// Leaves the text unchanged.
			case 4: break;
			case 2:
			{
				StringBuilder digits = new StringBuilder();
				for (int i = 0; i < data.length; i++)
				{
					// Each byte gives two digits except the last, which gives only its high one;
					// its low half is the sign. 12 3D with 1 decimal reads -12.3.
					digits.append((data[i] >> 4) & 0x0f);
					if (i < data.length - 1)
						digits.append(data[i] & 0x0f);
				}
				java.math.BigDecimal v = new java.math.BigDecimal(new java.math.BigInteger(digits.length() == 0 ? "0" : digits.toString()), decimals);
				// A sign of D or B is negative; any other is positive.
				int sign = data.length == 0 ? 0 : data[data.length - 1] & 0x0f;
				text = (sign == 0x0d || sign == 0x0b ? v.negate() : v).toPlainString();
				break;
			}
			default:
				try
				{
					// Wide characters win over the encoding; an empty encoding means ISO 8859-1.
					text = new String(data, wideChars ? "UTF-16LE" : StringUtils.isNullOrEmpty(encoding) ? "ISO-8859-1" : encoding);
				}
				catch (java.io.UnsupportedEncodingException e)
				{
					// An unknown encoding name falls back to ISO 8859-1.
					text = new String(data, StandardCharsets.ISO_8859_1);
				}
		}
	}
}
