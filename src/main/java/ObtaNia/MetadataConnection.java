package ObtaNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * A connection of the driver: its properties and its session. open() runs the licence check
 * first; the session opens only behind it.
 */
public class MetadataConnection
{
	public String url;

	/** The session's settings while it is open, else null. */
	ConnectionSettings settings;

	private String name;

	/** Keyed by the property name in lower case without spaces. */
	private Hashtable<String, String> properties = new Hashtable<String, String>();

	public MetadataConnection()
	{
	}

	/** A connection for a client, such as "JDBC Driver". */
	public MetadataConnection(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** Sets a property; the name ignores case and spaces, so a later setting replaces an earlier one. */
	public void setProperty(String name, String value)
	{
		// "Auth Scheme" and "authscheme" share the key "authscheme", so the later setting wins.
		properties.put(key(name), value);
	}

	/** The property's value, or null where it is not set. */
	public String getProperty(String name)
	{
		return properties.get(key(name));
	}

	private static String key(String name)
	{
		return name.replace(" ", "").toLowerCase();
	}

	/** Runs the licence check (the RTK property, option level 14), which refuses; then opens the session. */
	public void open()
	{
		// openSession runs only if the check returns normally; a thrown check leaves settings null
		// and nothing registered.
		LicenseKeyManager.checkRuntimeKey(14, cdata.jdbc.sap.SAPDriver.class, getProperty("RTK"), new int[1]);
		openSession();
	}

	/** Opens the session; this is where tests and tries begin, behind the licence check. */
	void openSession()
	{
		settings = new ConnectionSettings(this);
		// Registering under the id lets find() reach this connection, and so do sub-operations
		// given CONNECTION_PROPERTY.
		sessions.put(getId(), this);
	}

	public boolean isOpen()
	{
		return settings != null;
	}

	public void close()
	{
		// Only this connection's entry is removed; others that share its settings through
		// setConnectionString stay open.
		settings = null;
		sessions.remove(getId());
	}

	/** The properties, named in lower case without spaces. */
	public Properties getProperties()
	{
		Properties result = new Properties();
		result.putAll(properties);
		return result;
	}

	/** The input of an operation that holds a connection string (Name=Value;...). */
	public static final String connectionStringName = "ConnectionString";

	/** The setting that names the open connection a sub-operation runs with (its id). */
	public static final String CONNECTION_PROPERTY = "ConnectionId";

	/** The open sessions, by their ids. */
	private static final Hashtable<String, MetadataConnection> sessions = new Hashtable<String, MetadataConnection>();

	public String getId()
	{
		// The identity hash is not guaranteed unique. Two live connections can share an id, and
		// then the later put replaces the earlier.
		return Integer.toHexString(System.identityHashCode(this));
	}

	/** The open connection of that id, or null. */
	public static MetadataConnection find(String id)
	{
		// A null id gives null here instead of reaching Hashtable.get, which throws on null.
		return id == null ? null : sessions.get(id);
	}

	/**
	 * Sets the properties of a connection string. Where a session with the same properties is open,
	 * this connection is open on it.
	 */
	public void setConnectionString(String text) throws DriverException
	{
		// Properties already set and not named in the text stay set; the comparison below covers
		// the full set.
		Hashtable params = ParamLookup.parseParams(text);
		for (Object name : params.keySet())
			setProperty((String) name, (String) params.get(name));
		// The sessions are copied first because the loop puts into sessions.
		for (MetadataConnection open : new ArrayList<MetadataConnection>(sessions.values()))
		{
			// Names are compared as normalized keys and values exactly, untrimmed values included.
			// Every match joins this connection to that session.
			if (open.properties.equals(properties))
			{
				settings = open.settings;
				// This connection shares the open session's settings and is registered under its
				// own id.
				sessions.put(getId(), this);
			}
		}
	}

	/**
	 * The tables of the SAP system (its dictionary's tables, DD02L, of the type) that the Tables
	 * property allows, whose names match the pattern (% and _; empty for all): rows of TABLE_CAT,
	 * TABLE_SCHEM, TABLE_NAME and TABLE_TYPE. SAP has no system or hidden tables to add.
	 */
	public List<Row> getTables(String type, String tableName, boolean sysResults, boolean includingHidden) throws ActionException
	{
		QueryContext query = QueryEngine.parse(this, "SELECT TABNAME FROM DD02L WHERE TABCLASS = ? AND TABNAME LIKE ?");
		query.params.get(0).value = type;
		// A null or empty name matches every table.
		query.params.get(1).value = StringUtils.isNullOrEmpty(tableName) ? "%" : tableName;
		PermissionChecker checker = new PermissionChecker(settings);
		List<Row> tables = new ArrayList<Row>();
		for (Object values : QueryEngine.readTable(query).rows)
		{
			// Each row is a Vector whose first value is TABNAME.
			String name = (String) ((Vector) values).get(0);
			if (checker.hasAccess(ConnectionSettings.CATALOG, null, name))
			{
				Row table = new Row();
				table.set("TABLE_CAT", ConnectionSettings.CATALOG);
				// TABLE_SCHEM is always null here.
				table.set("TABLE_SCHEM", null);
				table.set("TABLE_NAME", name);
				table.set("TABLE_TYPE", "TABLE");
				tables.add(table);
			}
		}
		return tables;
	}

	/** The columns of a table, from SAP's dictionary (see GetColumnsOperation). */
	public ColumnMeta[] getColumns(String table) throws EvaluationException
	{
		ColumnMeta inputs = new ColumnMeta();
		// GetColumnsOperation finds this session by its id, and find() resolves the id only while
		// the session is registered.
		inputs.set(CONNECTION_PROPERTY, getId());
		inputs.set("query:table", table);
		return new ActionContext(new Properties()).query(new GetColumnsOperation(), inputs);
	}
}
