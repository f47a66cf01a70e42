package ObtaNia;

import java.util.Hashtable;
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
	private ColumnMeta output = new ColumnMeta();
	private final Vector<Row> rows = new Vector<Row>();

	/** Takes the connection's settings, named as the driver's properties. */
	public ActionContext(Properties settings)
	{
		// Names listed in SETTING_KEYS are renamed to their key, ignoring case. All other names
		// are kept as given.
		for (String name : settings.stringPropertyNames())
		{
			String key = name;
			// There is no break, so the last matching pair wins. With distinct names, at most one
			// pair matches.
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
		// A missing input gives "", unlike getAttribute, which gives null.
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
		// The live Row, so changes made through it show in get and getOperation.
		return inputs;
	}

	/** Sets a value of the current output row; "name#" adds one more value to the name. */
	public void setOutput(String name, String value)
	{
		output.set(name, value);
	}

	/** The current output row. */
	public ColumnMeta getOutput()
	{
		return output;
	}

	public void pushRow()
	{
		// A cursor keeps collecting values, so a copy is stored and the same cursor stays current.
		// Otherwise the row object itself is stored and a fresh one is started.
		if (output.cursorMode)
		{
			ColumnMeta row = new ColumnMeta();
			StringUtils.copyAttributes(output, row, true);
			rows.add(row);
			return;
		}
		rows.add(output);
		output = new ColumnMeta();
	}

	/** The rows output so far. */
	public Vector<Row> getRows()
	{
		// The live vector, not a copy.
		return rows;
	}

	private final Hashtable<String, Object> services = new Hashtable<String, Object>();

	public Object getService(String name)
	{
		return services.get(name);
	}

	public void setService(String name, Object service)
	{
		services.put(name, service);
	}

	/** A new item, such as the inputs of a sub-operation. */
	public ColumnMeta createItem()
	{
		return new ColumnMeta();
	}

	/** The inputs the operation is called with. */
	public Row getOperation()
	{
		return inputs;
	}

	public String getAttribute(String name)
	{
		return inputs.get(name);
	}

	/** A new output row that is a cursor (see Row): each pushRow() outputs its values. */
	public ColumnMeta createCursor()
	{
		// Replaces the current output, dropping any values not yet pushed.
		output = new ColumnMeta();
		return output;
	}

	/**
	 * Runs a sub-operation. Its inputs are the settings of the open connection that the inputs name
	 * (MetadataConnection.CONNECTION_PROPERTY), then the inputs; each row it outputs goes to the
	 * receiver.
	 */
	public void execute(AbstractAction operation, Row inputs, RowReceiver receiver) throws EvaluationException
	{
		for (ColumnMeta row : query(operation, inputs))
			receiver.readRow(row);
	}

	/** Runs a sub-operation as execute does, and returns the rows it outputs. */
	public ColumnMeta[] query(AbstractAction operation, Row inputs) throws EvaluationException
	{
		// The connection is looked up by the CONNECTION_PROPERTY input. Its settings pass through
		// the constructor's renaming, and the inputs are copied after them.
		ActionContext context = new ActionContext(MetadataConnection.find(inputs.get(MetadataConnection.CONNECTION_PROPERTY)).getProperties());
		StringUtils.copyAttributes(inputs, context.inputs, true);
		operation.execute(context);
		return context.rows.toArray(new ColumnMeta[0]);
	}

	/** Writes a message with its title to the connection's Logfile, where one is set. */
	public void log(String title, String message)
	{
		// get gives "" when Logfile is absent, so the blank check also covers a missing setting.
		if (!StringUtils.isBlank(get("Logfile")))
			LogWriter.forFile(get("Logfile")).write(1, title + ": " + message);
	}
}
