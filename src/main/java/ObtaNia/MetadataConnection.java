package ObtaNia;

import java.util.Hashtable;
import java.util.Properties;

/**
 * A connection of the driver: its properties and its session. open() runs the licence check
 * first; the session opens only behind it.
 */
public class MetadataConnection
{
	public String url;

	/** The session's settings while it is open, else null. */
	public ConnectionSettings settings;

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
		LicenseKeyManager.checkRuntimeKey(14, cdata.jdbc.sap.SAPDriver.class, getProperty("RTK"), new int[1]);
		openSession();
	}

	/** Opens the session; this is where tests and tries begin, behind the licence check. */
	void openSession()
	{
		settings = new ConnectionSettings(this);
	}

	public boolean isOpen()
	{
		return settings != null;
	}

	public void close()
	{
		settings = null;
	}

	/** The properties, named in lower case without spaces. */
	public Properties getProperties()
	{
		Properties result = new Properties();
		result.putAll(properties);
		return result;
	}
}
