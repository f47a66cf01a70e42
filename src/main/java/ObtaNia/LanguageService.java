package ObtaNia;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The items the operations of a query read: _connection (the connection's settings, with its id
 * as MetadataConnection.CONNECTION_PROPERTY and as _hashcode) and _query (the items its provider
 * computes for the query, and the query's _hashcode).
 */
public class LanguageService
{
	private final Hashtable<String, ColumnMeta> items = new Hashtable<String, ColumnMeta>();

	public LanguageService(MetadataConnection connection, QueryContext query, AbstractFunctionProvider provider)
		throws EvaluationException
	{
		ColumnMeta settings = new ColumnMeta();
		Properties properties = connection.getProperties();
		for (String name : properties.stringPropertyNames())
			settings.set(name, properties.getProperty(name));
		// This is set after the properties are copied, so a property with the same name is
		// overwritten by the id.
		settings.set(MetadataConnection.CONNECTION_PROPERTY, connection.getId());
		// The connection's _hashcode is its id, so every query on one connection gets the same
		// value.
		settings.set("_hashcode", connection.getId());
		items.put("_connection", settings);
		ColumnMeta values = new ColumnMeta();
		for (String name : provider.getFunctionNames())
			values.set(name, provider.getFunctionValue(name, query));
		// This is the query's identity hash in hex. It tells apart queries that are alive at the
		// same time, but two queries can still share it.
		values.set("_hashcode", Integer.toHexString(System.identityHashCode(query)));
		items.put("_query", values);
	}

	public ColumnMeta getConfig(String name)
	{
		return items.get(name);
	}
}
