package ObtaNia;

import java.util.Properties;
import java.util.Vector;

/**
 * The request an operation runs in: its inputs (the connection's settings, then the inputs given
 * to the operation) and the rows it outputs. Each pushRow() ends one output row.
 */
public class ActionContext
{
	/** The driver's property names whose configuration keys differ (see AbstractAction). */
	private static final String[][] SETTING_KEYS = {
		{ "ProxyAutoDetect", "proxy_auto" }, { "ProxyServer", "proxy_server" }, { "ProxyPort", "proxy_port" },
		{ "ProxyUser", "proxy_user" }, { "ProxyPassword", "proxy_password" },
		{ "ProxyAuthScheme", "proxy_authscheme" }, { "FirewallServer", "firewall_server" },
		{ "FirewallPort", "firewall_port" }, { "FirewallType", "firewall_type" },
		{ "FirewallUser", "firewall_user" }, { "FirewallPassword", "firewall_password" } };

	private final Row inputs = new Row();
	private Row output = new Row();
	private final Vector<Row> rows = new Vector<Row>();

	/** Takes the connection's settings, named as the driver's properties. */
	public ActionContext(Properties settings)
	{
		for (String name : settings.stringPropertyNames())
		{
			String key = name;
			for (String[] pair : SETTING_KEYS)
			{
				if (pair[0].equalsIgnoreCase(name))
					key = pair[1];
			}
			inputs.set(key, settings.getProperty(name));
		}
	}

	/** Sets an input; "name#" adds one more value to the name. */
	public void setInput(String name, String value)
	{
		inputs.set(name, value);
	}

	/** The input's (first) value, or "" where it is not given. */
	public String get(String name)
	{
		return StringUtils.valueOrDefault(inputs.get(name), "");
	}

	public int getInputCount(String name)
	{
		return inputs.getCount(name);
	}

	public String getInputAt(String name, int index)
	{
		return inputs.getAt(name, index);
	}

	public Row getInputs()
	{
		return inputs;
	}

	/** Sets a value of the current output row; "name#" adds one more value to the name. */
	public void setOutput(String name, String value)
	{
		output.set(name, value);
	}

	public void pushRow()
	{
		rows.add(output);
		output = new Row();
	}

	/** The rows output so far. */
	public Vector<Row> getRows()
	{
		return rows;
	}
}
