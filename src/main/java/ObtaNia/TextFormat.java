package ObtaNia;

import java.text.MessageFormat;

/** Formats a MessageFormat pattern with its arguments. */
public class TextFormat
{
	public static final TextFormat DEFAULT = new TextFormat();

	public static String format(String pattern, Object... args)
	{
		// Single quotes in the pattern escape text; write '' for one quote.
		return MessageFormat.format(pattern, args);
	}
}
