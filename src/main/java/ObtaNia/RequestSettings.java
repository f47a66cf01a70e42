package ObtaNia;

/**
 * The connection settings an operation runs with, from the _connection item of the request's
 * LanguageService.
 */
public class RequestSettings
{
	private static ColumnMeta connection(ActionContext context)
	{
		// The _connection item is looked up again on each call.
		return ((LanguageService) context.getService("language.service")).getConfig("_connection");
	}

	/** Names the connection in the inputs of a sub-operation, which runs with its settings. */
	public static void apply(ActionContext context, Row params)
	{
		// Only CONNECTION_PROPERTY is copied into the sub-operation's inputs.
		params.set(MetadataConnection.CONNECTION_PROPERTY, connection(context).get(MetadataConnection.CONNECTION_PROPERTY));
	}

	/** The most rows a query returns (MaxRows). */
	public static String getCacheLimit(ActionContext context)
	{
		// The value is returned as text, not parsed.
		return connection(context).get("MaxRows");
	}

	/** The function that reads tables (ReadTableFunction, in upper case), RFC_READ_TABLE by default. */
	public static String getReadTableFunction(ActionContext context)
	{
		String function = connection(context).get("ReadTableFunction");
		// A blank setting gives the default. Otherwise the value is trimmed and upper-cased, e.g.
		// " my_read " becomes "MY_READ".
		return StringUtils.isBlank(function) ? "RFC_READ_TABLE" : function.trim().toUpperCase();
	}
}
