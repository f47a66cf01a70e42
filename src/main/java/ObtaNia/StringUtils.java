package ObtaNia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

/**
 * The package's string helpers. StringUtil, TextUtil, TextUtils and StringReplacer are its names.
 */
public class StringUtils
{
	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(String s)
	{
		return isNullOrEmpty(s);
	}

	/** True for null, empty or only white space. */
	public static boolean isBlank(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		// Null equals only null.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static String valueOrDefault(String s, String defaultValue)
	{
		return s == null ? defaultValue : s;
	}

	/** The name of a function or formatter: its class's own name. */
	public static String nameOf(Object function)
	{
		// An anonymous class has the empty simple name, so its name is "".
		return function.getClass().getSimpleName();
	}

	public static String getFunctionName(Object function)
	{
		return nameOf(function);
	}

	public static String getName(Object function)
	{
		return nameOf(function);
	}

	public static String getMessage(Throwable e)
	{
		return CryptoException.describe(e);
	}

	public static String toText(int i)
	{
		return String.valueOf(i);
	}

	/** The integer in s, or 0 where there is none. */
	public static int parseInt(String s)
	{
		return parseInt(s, 0);
	}

	/** The integer in s, or the default where there is none. */
	public static int parseInt(String s, int defaultValue)
	{
		if (s == null)
			return defaultValue;
		try
		{
			// Surrounding spaces are trimmed: " 42 " gives 42; an out-of-range value such as
			// "3000000000" gives the default.
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/** The integer in s; anything else throws NumberFormatException. */
	public static int toInt(String s)
	{
		// A null s fails in trim before any parsing.
		return Integer.parseInt(s.trim());
	}

	public static int toInt(String s, int defaultValue)
	{
		return parseInt(s, defaultValue);
	}

	/** True for true, yes, on and 1 in any case; the default where s is empty. */
	public static boolean toBoolean(String s, boolean defaultValue)
	{
		if (isBlank(s))
			return defaultValue;
		s = s.trim();
		// Only "1" counts among digits: "2", "no" or any other word gives false, not the default.
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on") || s.equals("1");
	}

	/** Splits s at each occurrence of the delimiter, keeping empty parts; null gives no parts. */
	public static String[] split(String s, String delimiter)
	{
		// Null gives an empty array, not one null part.
		if (s == null)
			return new String[0];
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int at;
		// The indexOf test runs first; an empty delimiter then ends the loop, so s comes back
		// whole as one part.
		while ((at = s.indexOf(delimiter, start)) >= 0 && delimiter.length() > 0)
		{
			parts.add(s.substring(start, at));
			start = at + delimiter.length();
		}
		// The rest after the last delimiter is always added: "a,,b," split at "," gives "a", "",
		// "b", "".
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}

	/** Replaces every occurrence of a pattern; null stays null. */
	public static String replace(String s, String pattern, String replacement)
	{
		return s == null ? null : replace(s, new String[] { pattern, replacement });
	}

	/**
	 * Replaces each pattern of the pattern-replacement pairs in turn; an empty pattern leaves the
	 * text as it is.
	 */
	public static String replace(String s, String[] pairs)
	{
		// A last pattern without a replacement is ignored; pairs apply in order, so a later
		// pattern also matches text an earlier replacement put in.
		for (int i = 0; i + 1 < pairs.length; i += 2)
		{
			// A null replacement deletes the pattern.
			if (pairs[i] != null && pairs[i].length() > 0)
				s = s.replace(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
		}
		return s;
	}

	/** Parses a date with the parser, in the given pattern or a detected one. */
	public static DateParser parseDate(String value, DateParser parser, String format) throws EvaluationException
	{
		return parser.parse(value, format);
	}

	/** Splits s at each delimiter; removeEmpty drops the empty parts. */
	public static String[] split(String s, boolean removeEmpty, char delimiter)
	{
		ArrayList<String> parts = new ArrayList<String>();
		// The string form of split turns null into no parts, so null gives an empty array here
		// too.
		for (String part : split(s, String.valueOf(delimiter)))
		{
			if (!removeEmpty || part.length() > 0)
				parts.add(part);
		}
		return parts.toArray(new String[0]);
	}

	/** Escapes s for a JSON string (see JsonEncoder). */
	public static String escape(String s)
	{
		return JsonEncoder.encode(s);
	}

	/** A value as text: raw bytes in hexadecimal, null as "". */
	public static String asString(Object value)
	{
		if (value instanceof byte[])
			return java.util.HexFormat.of().withUpperCase().formatHex((byte[]) value);
		return value == null ? "" : value.toString();
	}

	/** The value's text put into a MessageFormat pattern as {0}. */
	public static String formatAs(Object value, String pattern)
	{
		return TextFormat.format(pattern, asString(value));
	}

	public static String formatValue(Object value)
	{
		return asString(value);
	}

	/** The value as text; raw bytes are read in the charset (DEFAULT: the platform's). */
	public static String formatValue(Object value, String charset)
	{
		if (!(value instanceof byte[]))
			return asString(value);
		// A charset name Java does not support falls back to the platform default instead of
		// throwing.
		return new String((byte[]) value, charset.equalsIgnoreCase("DEFAULT") || !java.nio.charset.Charset.isSupported(charset)
				? java.nio.charset.Charset.defaultCharset() : java.nio.charset.Charset.forName(charset));
	}

	/** An integer setting of the context (such as the timeout, in seconds); 0 where it is not set. */
	public static int getSetting(ActionContext context, String name, String section)
	{
		// A setting that is missing, blank or not a number gives 0.
		return toInt(context.get(name), 0);
	}

	public static Enumeration keys(Map map)
	{
		return Collections.enumeration(map.keySet());
	}

	/**
	 * Copies every value of each name to the other item; where replace is false, a name the other
	 * item has keeps its values.
	 */
	public static void copyAttributes(Row from, Row to, boolean replace)
	{
		for (String name : from.getNames("*"))
		{
			// With replace false, the name is skipped only where the target already holds a value
			// for it.
			if (!replace && to.getCount(name) > 0)
				continue;
			for (int i = 0; i < from.getCount(name); i++)
				to.set(i == 0 ? name : name + "#", from.getAt(name, i));
		}
	}

	/** A name as a table or column name: each character other than a letter, digit or _ as _. */
	public static String normalizeName(String name)
	{
		// The trim runs first, so outer spaces are dropped rather than turned into "_"; "\W" is
		// ASCII-only, so "Order Date" gives "Order_Date" and "é" gives "_".
		return name.trim().replaceAll("\\W", "_");
	}

	/** A value for a list in a schema: trimmed, without quotes or commas; null as "". */
	public static String cleanValue(String value)
	{
		// Quotes and commas are removed anywhere in the value: " 'a,b' " gives "ab".
		return value == null ? "" : value.trim().replaceAll("['\",]", "");
	}

	/** A comma-separated list for a message: "a, b, c". */
	public static String formatList(String list)
	{
		// Every comma gains a space, so "a,b" gives "a, b" and "a, b" gives "a,  b".
		return list.replace(",", ", ");
	}

	/** Writes (or appends) the text to the file of that name in the Location folder, which it makes where it is missing. */
	public static void writeFile(ActionContext context, String text, String name, boolean append) throws EvaluationException
	{
		try
		{
			// An existing folder is kept as it is; only missing folders are created.
			java.nio.file.Path folder = java.nio.file.Files.createDirectories(java.nio.file.Path.of(SchemaSupport.getLocation(context)));
			// Without append the file is truncated and rewritten; the text is always UTF-8.
			java.nio.file.Files.writeString(folder.resolve(name), text, java.nio.charset.StandardCharsets.UTF_8,
				java.nio.file.StandardOpenOption.CREATE, append ? java.nio.file.StandardOpenOption.APPEND : java.nio.file.StandardOpenOption.TRUNCATE_EXISTING);
		}
		catch (java.io.IOException e)
		{
			throw new EvaluationException("File", "The file " + name + " cannot be written: " + CryptoException.describe(e));
		}
	}
}
