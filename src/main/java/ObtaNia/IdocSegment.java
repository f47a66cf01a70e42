package ObtaNia;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A mutable text buffer. Its bytes are its characters one to one (ISO 8859-1); binary values are
 * held as Base64 text (setText(byte[], int) encodes, decode() decodes).
 */
public class IdocSegment
{
	/**
	 * Every setter goes through this one buffer; getText and toString return a new String each
	 * call.
	 */
	private final StringBuilder text = new StringBuilder();

	public int setText(String s)
	{
		// A null value leaves the buffer empty; it does not add the text "null".
		text.setLength(0);
		if (s != null)
			text.append(s);
		// Always returns 0.
		return 0;
	}

	/** Sets the Base64 text of the first length bytes of data. */
	public void setText(byte[] data, int length)
	{
		// copyOf pads with zero bytes when length exceeds data.length, so 3 bytes with length 5
		// encode 5 bytes, the last two zero. A negative length throws.
		setText(Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(data, length)));
	}

	/** Sets the text cut to at most length characters. */
	public void setWithLength(String s, int length)
	{
		setText(s);
		if (text.length() > length)
			text.setLength(length);
	}

	public String getText()
	{
		return text.toString();
	}

	@Override
	public String toString()
	{
		return text.toString();
	}

	public byte[] getBytes()
	{
		// A character above U+00FF has no ISO 8859-1 byte and comes out as '?'.
		return text.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	public void assign(IdocSegment other)
	{
		setText(other.getText());
	}

	public boolean textEquals(String s)
	{
		return text.toString().equals(s);
	}

	public void clear()
	{
		text.setLength(0);
	}

	public int length()
	{
		return text.length();
	}

	public void setLength(int length)
	{
		text.setLength(length);
	}

	/** The character at the index, or 0 past the end. */
	public char charAt(int index)
	{
		// Only a position past the end is guarded; a negative index still throws.
		return index < text.length() ? text.charAt(index) : 0;
	}

	public int indexOf(String s)
	{
		return text.indexOf(s);
	}

	public int indexOf(char c)
	{
		return text.indexOf(String.valueOf(c));
	}

	public void append(String s)
	{
		text.append(s);
	}

	public void append(int i)
	{
		text.append(i);
	}

	public void append(char c)
	{
		text.append(c);
	}

	/** Appends the bytes, one character each. */
	public void append(byte[] bytes)
	{
		text.append(new String(bytes, StandardCharsets.ISO_8859_1));
	}

	public void appendChars(int count, char c)
	{
		for (int i = 0; i < count; i++)
			text.append(c);
	}

	/** Appends the text with the XML special characters escaped. */
	public void appendEscaped(String s)
	{
		// s must not be null.
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': text.append("&amp;"); break;
				case '<': text.append("&lt;"); break;
				case '>': text.append("&gt;"); break;
				case '"': text.append("&quot;"); break;
				case '\'': text.append("&apos;"); break;
				default: text.append(c);
			}
		}
	}

	/** Removes white space at both ends. */
	public void trim()
	{
		setText(text.toString().trim());
	}

	/** Removes white space, Unicode spaces included, at both ends. */
	public void strip()
	{
		setText(text.toString().strip());
	}

	/** Removes white space at both ends and line breaks inside (as in a pasted address). */
	public void normalize()
	{
		// Trimming happens before the breaks are removed, so " a\r\n b " becomes "a b", keeping
		// the blank after the break.
		setText(text.toString().trim().replace("\r", "").replace("\n", ""));
	}

	/** Replaces the Base64 text with the bytes it encodes. */
	public void decode()
	{
		// The MIME decoder skips line breaks in the text. Each decoded byte becomes one character,
		// so getBytes gives the same bytes back.
		setText(new String(Base64.getMimeDecoder().decode(text.toString()), StandardCharsets.ISO_8859_1));
	}

	public void set(String s)
	{
		setText(s);
	}

	public boolean isEqual(String s)
	{
		return textEquals(s);
	}

	public void reset()
	{
		clear();
	}

	/** Sets the value (a control record field). */
	public int setValue(String s)
	{
		return setText(s);
	}

	/** The value (a control record field). */
	public String getValue()
	{
		return getText();
	}

	/** The integer in the text, or 0. */
	public int toInt()
	{
		return StringUtils.parseInt(getText());
	}

	public void replace(String target, String replacement)
	{
		setText(getText().replace(target, replacement));
	}

	/** Keeps the characters from start to end. */
	public void substring(int start, int end)
	{
		// end is exclusive; an index outside the text throws.
		setText(text.substring(start, end));
	}

	public void removeLeading(int count)
	{
		// A count past the length clears the buffer rather than throwing.
		text.delete(0, count);
	}

	public boolean endsWith(String s)
	{
		return getText().endsWith(s);
	}
}
