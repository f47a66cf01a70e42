package ObtaNia;

import java.util.ArrayList;
import java.util.List;

/**
 * Base action that sets up a SAP connection from the service configuration.
 */
public abstract class AbstractAction extends ActionBase implements ConnectionHandler {

	/** Holds the connection used in the action. */
	protected SapConnection connection = null;
	
	/** Set by onError, cleared when the connection is configured. */
	protected boolean hasError = false;

	/** The error code. */
	protected int errorCode = 0;
	
	/** The error message. */
	protected String errorMessage = "";

	/** logfile location. */
	protected String logFile = "";

	/** Verbosity, used for determining logging of message data. */
	protected int verbosity = 1;

	/** Holds the configuration of the service. */
	protected ActionContext config = null;

	/**
	 * Receives the connection's error: marks the action as having an error and stores the error's
	 * code (errorCode) and message (errorMessage).
	 *
	 * @param code the error code
	 * @param text the error message
	 */
	public void onError(int code, String text) {
		// Only stores the values; configureConnection later resets hasError to false.
		hasError = true;
		errorCode = code;
		errorMessage = text;
	}

	/**
	 * Configure the connection.
	 *
	 * @param config the configuration of the service.
	 * @throws EvaluationException the action exception
	 */
	protected void configureConnection(ActionContext config) throws EvaluationException {
		this.config = config;

		// Every call builds a new connection, so settings from an earlier call do not carry over.
		hasError = false;
		connection = new SapConnection(this, null);
		boolean useUnicodeRFC = true;

		connection.initialize();

		String sLogFileName = config.get("logfile");
		if (!StringUtil.isNullOrEmpty(sLogFileName)) {
			logFile = sLogFileName;
			LogWriter.maxFileSize = StringUtil.toInt(config.get("MaxLogFileSize"), 0);
			connection.configure("LogPerformanceData=true");

			String vb = config.get("verbosity");
			if (!StringUtil.isNullOrEmpty(vb)) {
				// Raw data logging needs both a log file and verbosity above 1.
				int iVb = StringUtil.toInt(config.get("verbosity"), 1);
				if (iVb > 1) {
					connection.configure("LogRawData=True");
				}
			}
		}

		String sVerbosity = config.get("verbosity");
		if (!StringUtil.isNullOrEmpty(sVerbosity)) {
			verbosity = StringUtil.parseInt(sVerbosity);
		}
		connection.configure("LogStructureParse=True");

		String sTimeout = config.get("timeout");
		if (!StringUtil.isNullOrEmpty(sTimeout)) {
			connection.setTimeout(StringUtil.getSetting(config, "timeout", "sapops"));
		}

		String sEndianType = config.get("EndianType");
		if (!StringUtil.isNullOrEmpty(sEndianType)) {
			// The second test reads "endiantype" in lower case, so a "big" value is matched only
			// if that key lookup also finds it.
			if (config.get("EndianType").toLowerCase().equals("little")) {
				connection.configure("IntType=0");
			} else if (config.get("endiantype").toLowerCase().equals("big")) {
				connection.configure("IntType=1");
			}
		}

		charset = config.get("Charset");

		// Language
		String sLanguage = config.get("Language");
		if (!StringUtil.isNullOrEmpty(sLanguage)) {
			connection.setLanguage(config.get("Language"));
		}

		// Connection type
		String sConnectionType = config.get("ConnectionType");
		if (!StringUtil.isNullOrEmpty(sConnectionType)) {
			String connectionType = sConnectionType.toUpperCase();
			if (connectionType.equals("NETWEAVER")) {
				connection.setConnectionType(0);
			} else if (connectionType.equals("CLASSIC")) {
				connection.setConnectionType(1);
				// Classic is the only type that turns Unicode RFC off by default; an explicit
				// UseUnicodeRFC below still overrides it.
				useUnicodeRFC = false; // classic defaults to non-Unicode
			} else if (connectionType.equals("CLASSIC_UNICODE")) {
				connection.setConnectionType(2);
			} else if (connectionType.equals("SOAP")) {
				connection.setConnectionType(3);
			} else if (connectionType.equals("JCO")) {
				connection.setConnectionType(4);
			} else {
				// An unrecognised connection type stops configuration before any credentials are
				// applied.
				throw ErrorFactory.create("ABAP Base", "The connection type {0} is invalid. Valid values are Netweaver, Classic, Classic_Unicode, Soap, or Jco", new Object[]{config.get("ConnectionType")});
			}
		}

		String sUseUnicodeRFC = config.get("UseUnicodeRFC");
		if (!StringUtil.isNullOrEmpty(sUseUnicodeRFC)) {
			// When the value cannot be read as a boolean, the connection-type default is kept.
			useUnicodeRFC = StringUtil.toBoolean(config.get("UseUnicodeRFC"), useUnicodeRFC);
		}

		if (!useUnicodeRFC) {
			connection.configure("NonUnicodeMode=True");
		}

		// Firewall
		configureFirewall(config);

		// Proxy
		configureProxy(config);

		// RecordToFile
		String sRecordToFile = config.get("RecordToFile");
		if (!StringUtil.isNullOrEmpty(sRecordToFile)) {
			connection.configure("RecordToFile=\"" + sRecordToFile + "\"");
		}

		// internal config
		if (config.getInputCount("internalconfig") > 0) {
			// Each internalconfig entry is passed through unchanged, in order, after the named
			// settings, so it can override them.
			int cnt = config.getInputCount("internalconfig");
			for (int i = 0; i < cnt; i++) {
				String sCmd = config.getInputAt("internalconfig", i);
				connection.configure(sCmd);
			}
		}

		// Client
		connection.setClient(config.get("Client"));

		// User
		connection.setUser(config.get("User"));

		// Password
		connection.setPassword(config.get("Password"));

		// Destination
		if (!StringUtil.isNullOrEmpty(config.get("Destination"))) {
			connection.setDestination(config.get("Destination"));
		}

		// System number
		connection.setSystemNumber(StringUtil.toInt(config.get("SystemNumber"), 0));

		// Gateway host
		if (!StringUtil.isNullOrEmpty(config.get("GatewayHost"))) {
			connection.setGatewayHost(config.get("GatewayHost"));
		}

		// Gateway service
		if (!StringUtil.isNullOrEmpty(config.get("GatewayService"))) {
			connection.setGatewayService(config.get("GatewayService"));
		}

		// SNC Mode
		boolean sncMode = false;
		if (!StringUtil.isNullOrEmpty(config.get("SNCMode"))) {
			sncMode = StringUtil.toBoolean(config.get("SNCMode"), false);
		}
		if (sncMode) {
			// SNC name, QOP, partner name and library path are sent only when SNC mode is on.
			connection.configure("SncMode=\"" + sncMode + "\"");

			// SNCName
			if (!StringUtil.isNullOrEmpty(config.get("SNCName"))) {
				connection.configure("SncName=\"" + config.get("SNCName") + "\"");
			}

			// SNCQOP
			if (!StringUtil.isNullOrEmpty(config.get("SNCQOP"))) {
				connection.configure("SncQop=\"" + config.get("SNCQOP") + "\"");
			}

			// SNCPartnerName
			if (!StringUtil.isNullOrEmpty(config.get("SNCPartnerName"))) {
				connection.configure("SncPartnerName=\"" + config.get("SNCPartnerName") + "\"");
			}

			// SNCLibPath
			if (!StringUtil.isNullOrEmpty(config.get("SNCLibPath"))) {
				connection.configure("SncLibPath=\"" + config.get("SNCLibPath") + "\"");
			}
		}

		// SystemID
		String sSystemId = config.get("SystemId");
		if (!StringUtil.isNullOrEmpty(sSystemId)) {
			connection.configure("SystemID=\"" + sSystemId + "\"");
		}

		// Group
		String sGroup = config.get("Group");
		if (!StringUtil.isNullOrEmpty(sGroup)) {
			connection.configure("Group=\"" + sGroup + "\"");
		}

		// RFCUrl takes precedence over Host and MessageServer and forces connection type 3,
		// overriding ConnectionType.
		if (!StringUtil.isNullOrEmpty(config.get("RFCUrl"))) { // an RFC URL switches the connection type to SOAP
			connection.setRfcUrl(config.get("RFCUrl"));

			connection.setConnectionType(3);
		} else {
			// Host wins over MessageServer when both are given.
			if (!StringUtil.isNullOrEmpty(config.get("Host"))) {
				connection.setHost(config.get("Host"));

				connection.applyServerSettings();
			}
			else if (!StringUtil.isNullOrEmpty(config.get("MessageServer"))) {
				connection.configure("MessageServer=\"" + config.get("MessageServer") + "\""); 
				
				connection.applyServerSettings();
			}
			else {
				// At least one of RFCUrl, Host or MessageServer is required.
				throw ErrorFactory.create("ABAP Base", "The Host, MessageServer, or RFCURL must be specified.", new Object[0]);
			}
		}
	}

	/**
	 * Set the proxy information.
	 *
	 * @param config the configuration of the service.
	 * @throws EvaluationException the action exception
	 */
	protected void configureProxy(ActionContext config) throws EvaluationException {
		// Automatic proxy detection, or no proxy server, leaves all proxy settings untouched.
		if ((StringUtil.toBoolean(config.get("proxy_auto"), false)) || (StringUtil.isNullOrEmpty(config.get("proxy_server")))) {
			return;
		}

		String csAuthScheme = config.get("proxy_authscheme");
		if (!StringUtil.isNullOrEmpty(csAuthScheme)) {
			// An unrecognised scheme name sends no ProxyAuthScheme.
			if (csAuthScheme.toLowerCase().equals("basic")) {
				connection.configure("ProxyAuthScheme=0");
			} else if (csAuthScheme.toLowerCase().equals("digest")) {
				connection.configure("ProxyAuthScheme=1");
			} else if (csAuthScheme.toLowerCase().equals("proprietary")) {
				connection.configure("ProxyAuthScheme=2");
			} else if (csAuthScheme.toLowerCase().equals("none")) {
				connection.configure("ProxyAuthScheme=3");
			} else if (csAuthScheme.toLowerCase().equals("ntlm")) {
				connection.configure("ProxyAuthScheme=4");
			}
		}

		connection.configure("ProxyServer=" + config.get("proxy_server"));
		connection.configure("ProxyPort=" + config.get("proxy_port"));

		if (!StringUtil.isNullOrEmpty(config.get("proxy_user"))) {
			connection.configure("ProxyUser=" + config.get("proxy_user"));
			// The password is sent only together with a user.
			connection.configure("ProxyPassword=" + config.get("proxy_password"));
		}

		if (!StringUtil.isNullOrEmpty(config.get("proxy_authtoken"))) {
			connection.configure("ProxyAuthorization=" + config.get("proxy_authtoken"));
		}
	}

	/**
	 * Set the firewall information.
	 *
	 * @param config the configuration of the service.
	 * @throws EvaluationException the action exception
	 */
	protected void configureFirewall(ActionContext config) throws EvaluationException {
		// Firewall

		if (StringUtil.isNullOrEmpty(config.get("firewall_server"))) {
			return;
		}

		String csFirewallType = config.get("firewall_type");

		if (!StringUtil.isNullOrEmpty(csFirewallType)) {
			// An unknown firewall type is ignored, but host and port are still set.
			if (csFirewallType.toLowerCase().equals("none")) {
				connection.configure("FirewallType=0");
			} else if (csFirewallType.toLowerCase().equals("tunnel")) {
				connection.configure("FirewallType=1");
			} else if (csFirewallType.toLowerCase().equals("socks4")) {
				connection.configure("FirewallType=2");
			} else if (csFirewallType.toLowerCase().equals("socks5")) {
				connection.configure("FirewallType=3");
			}
		}

		connection.configure("FirewallHost=" + config.get("firewall_server"));
		connection.configure("FirewallPort=" + config.get("firewall_port"));

		if (!StringUtil.isNullOrEmpty(config.get("firewall_user")))
		{
			connection.configure("FirewallUser=" + config.get("firewall_user"));
			connection.configure("FirewallPassword=" + config.get("firewall_password"));
		}
	}

	/**
	 * Write the text to the log file.
	 *
	 * @param text The string to write to the log
	 */
	public void forwardMessage(String text)
	{
		// Writes only when a log file is set and verbosity is at least 2.
		if (logFile != null && logFile.length() > 0 && this.verbosity >= 2)
		{
			LogWriter.forFile(logFile).write(2, text);
		}
	}
	
	/**
	 * Receives raw (binary) data; ignored.
	 * 
	 * @param table
	 *            The name of the table
	 * @param row
	 *            The raw data
	 */
	public void onData(String table, byte[] row) {
	}

	/**
	 * Receives tabular data; ignored.
	 */
	public void forwardCall(byte[] metaData, String messageData, String markers, String carriage,
							boolean[] recordFlags)
	{
	}

	public void onMessage(String message)
	{
	}

	/** The connection inputs of the actions' descriptions. */
	protected static final String connectionInputs =
		"<input name='ConnectionType' desc='Netweaver, Classic, Classic_Unicode, Soap or Jco.'/>"
		+ "<input name='RFCUrl' desc='The URL of the SOAP RFC service; it selects the SOAP connection type.'/>"
		+ "<input name='Host' desc='The SAP application server (classic connection types).'/>"
		+ "<input name='SystemNumber' desc='The system number of the application server.'/>"
		+ "<input name='Client' desc='The SAP client.'/>"
		+ "<input name='User' desc='The SAP user.'/>"
		+ "<input name='Password' desc='The password of the user.'/>"
		+ "<input name='Language' desc='The logon language.'/>"
		+ "<input name='Timeout' desc='The timeout, in seconds.'/>";

	/** A MessageFormat pattern for the output values; empty outputs them as they are. */
	protected String valueFormat = "";

	/** The Charset of raw values in the output. */
	protected String charset = "";

	/** Runs the operation: its inputs in the context, and each row it outputs pushed there. */
	public abstract void execute(ActionContext context) throws EvaluationException;

	/** Sets the table's rows to the values, one a row in the column. */
	protected void fill(String table, String column, List<String> values)
	{
		select(table);
		connection.setRowCount(values.size());
		for (int i = 0; i < values.size(); i++)
		{
			connection.selectRow(i);
			connection.setCellValue(column(column), values.get(i));
		}
	}

	/** Selects the connection's table of that name. */
	protected void select(String table)
	{
		for (int i = 0; i < connection.getTableCount(); i++)
		{
			if (connection.getTable(i).getTableName().equals(table))
				connection.selectTable(i);
		}
	}

	/** The index of the selected table's column of that name. */
	protected int column(String name)
	{
		int i = connection.getColumnCount() - 1;
		while (i > 0 && !connection.getColumnName(i).equals(name))
			i--;
		return i;
	}

	/** The rows of the connection's table: the columns' values of each, trimmed. */
	protected List<String[]> rows(String table, String... columns)
	{
		select(table);
		List<String[]> rows = new ArrayList<String[]>();
		for (int r = 0; r < connection.getRowCount(); r++)
		{
			connection.selectRow(r);
			String[] values = new String[columns.length];
			for (int i = 0; i < columns.length; i++)
				values[i] = StringUtils.formatValue(connection.getCellValue(column(columns[i]))).trim();
			rows.add(values);
		}
		return rows;
	}
}
