package ObtaNia;

/**
 * What an open session knows of its connection: its user, the tables it may read (Tables; none
 * means all) and its databases.
 */
public class ConnectionSettings
{
	public static final String CATALOG = "SAP";

	public String user;

	public String[] tables;

	public String[] databaseNames = { CATALOG };

	public ConnectionSettings(MetadataConnection connection)
	{
		user = connection.getProperty("User");
		// A blank Tables property gives an empty array instead of one empty entry; otherwise the
		// entries are split on commas.
		tables = StringUtils.isBlank(connection.getProperty("Tables")) ? new String[0] : StringUtils.split(connection.getProperty("Tables"), ",");
	}
}
