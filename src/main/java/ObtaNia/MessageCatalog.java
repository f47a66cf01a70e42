package ObtaNia;

import java.text.MessageFormat;

/**
 * The query engine's messages.
 */
public class MessageCatalog
{
	private static String format(String pattern, Object... args)
	{
		// MessageFormat treats a single quote as an escape, so a quote meant to be printed must be
		// doubled, as in accessDenied.
		return new MessageFormat(pattern, Localization.getLocale()).format(args);
	}

	public static String functionNotFound(String name)
	{
		return format("The function {0} is not supported.", name);
	}

	public static String notConnected(String name)
	{
		return format("Cannot query {0}: the connection is not open.", name);
	}

	public static String accessDenied(String user)
	{
		// ''{0}'' prints the user between single quotes: a user x gives 'x'.
		return format("Access denied for user ''{0}''.", user);
	}

	public static String unknownColumn(String name)
	{
		return format("Unknown column: {0}.", name);
	}

	public static String tableNotFound(String name)
	{
		return format("The table {0} does not exist.", name);
	}

	public static String notSupported(String sql)
	{
		return format("The statement is not supported: {0}", sql);
	}

	public static String duplicateEntryMessage(String name)
	{
		return format("The entry {0} already exists.", name);
	}

	public static String missingEntryMessage(String name)
	{
		return format("The entry {0} does not exist.", name);
	}

	public static String procedureNotFound(String name)
	{
		return format("The procedure {0} does not exist.", name);
	}
}
