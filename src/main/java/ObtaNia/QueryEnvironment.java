package ObtaNia;

/**
 * What a query runs in: its connection's properties and the functions its source computes.
 */
public class QueryEnvironment
{
	public MetadataConnection connection;

	public FunctionSet functions = new FunctionSet();

	public QueryEnvironment(MetadataConnection connection)
	{
		this.connection = connection;
	}

	public String getProperty(String name)
	{
		// Read from the connection on each call; nothing is cached here.
		return connection.getProperty(name);
	}
}
