package ObtaNia;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.Environment;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Base of the SAP connectors: the connection settings and properties, the events, and the model of
 * one function call - its request (import) and response (export) parameters and its tables, with a
 * cursor on a selected table and row. SapConnection carries the calls over SOAP; the classic RFC
 * transport (over JCo) is the block of members at the end. For SapServer the model holds a call that
 * SAP pushed (see ParameterMapper).
 */
public class BaseConnector extends SyncableBase implements RowCodec
{
	/** The settings that configure() takes as they are (the others are SyncableBase's). */
	private static final String[] SETTINGS = { "LogPerformanceData", "LogRawData", "LogStructureParse", "IntType",
			"NonUnicodeMode", "RecordToFile", "SncMode", "SncName", "SncQop", "SncPartnerName", "SncLibPath",
			"SystemID", "Group", "MessageServer" };

	protected ConnectionConfig settings = new ConnectionConfig();
	protected SystemInfo systemInfo = new SystemInfo();
	protected Vector requestParameters = new Vector();
	protected Vector responseParameters = new Vector();
	/** The function's table parameters first (tableLimit of them), then the tables of its structure parameters. */
	protected Vector tables = new Vector();
	protected int tableLimit = 0;
	protected int currentTable = -1;
	protected int currentRow = -1;
	/** TransactionMode, 1 (Transactional): the classic calls are transactional, with a TID; commitChanges confirms them. */
	protected int transactionMode = 0;
	/** IntType: the byte order of binary integers, 0 little endian, 1 big endian. */
	protected int intType = 0;
	/** NonUnicodeMode: structure layouts are read in their one-byte form only. */
	protected boolean nonUnicodeMode = false;
	/** Values read into tables keep their text besides their bytes. */
	protected boolean useTypes = true;
	private String code = "";
	private String result = "";

	public BaseConnector(Object owner, Object interceptor)
	{
		super(new Object());
	}

	//----- events: overridden by the connectors that forward them

	/** A table row that a call returned. */
	public void onData(String table, byte[] row)
	{
	}

	public void onMessage(String text)
	{
	}

	public void onError(int code, String text)
	{
	}

	/** Log text. */
	public void forwardMessage(String text)
	{
	}

	//----- settings

	/** Back to the default settings and an empty function model. */
	public void initialize()
	{
		settings = new ConnectionConfig();
		// initialize replaces every setting. open then clears the model and sets Timeout.
		settings.set("Language", "EN");
		open();
	}

	/** Empties the function model, the ABAP code and its result, and sets the timeout back to 60 seconds. */
	public int open()
	{
		requestParameters = new Vector();
		responseParameters = new Vector();
		tables = new Vector();
		tableLimit = 0;
		currentTable = -1;
		currentRow = -1;
		code = "";
		result = "";
		systemInfo = new SystemInfo();
		// Only Timeout is reset here. Other settings survive, but a value from setTimeout is
		// overwritten.
		settings.set("Timeout", "60");
		return 0;
	}

	/** Sets a property given as Name=Value (the value may be quoted), or returns the value of a Name. */
	public String configure(String setting)
	{
		// Only the first '=' splits, so the value may contain '='. For example, Name="a=b" sets
		// a=b.
		int at = setting.indexOf('=');
		if (at < 0)
			return getProperty(setting.trim());
		String value = setting.substring(at + 1).trim();
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
			value = value.substring(1, value.length() - 1);
		return processConfig(new PropertyRequest(setting.substring(0, at).trim(), value));
	}

	@Override
	protected String processConfig(PropertyRequest request)
	{
		for (String name : SETTINGS)
		{
			if (request.matches(name))
			{
				if (request.isGet())
					return settings.get(name);
				settings.set(name, request.getValue());
				// Both fields are derived again after any listed setting changes, so they stay in
				// step with settings.
				intType = StringUtils.parseInt(settings.get("IntType"));
				nonUnicodeMode = StringUtils.toBoolean(settings.get("NonUnicodeMode"), false);
				return "";
			}
		}
		if (request.matches("TransactionMode"))
		{
			if (request.isGet())
				return String.valueOf(transactionMode);
			// "Transactional" in any case gives 1. Any other value is parsed as a number.
			transactionMode = request.getValue().equalsIgnoreCase("Transactional") ? 1 : StringUtils.parseInt(request.getValue());
			return "";
		}
		return super.processConfig(request);
	}

	/** The timeout in seconds. */
	public void setTimeout(int seconds)
	{
		settings.set("Timeout", String.valueOf(seconds));
	}

	public int getTimeout()
	{
		return StringUtils.parseInt(settings.get("Timeout"));
	}

	public void setConnectionType(int type)
	{
		settings.set("ConnectionType", String.valueOf(type));
	}

	public void setClient(String client)
	{
		settings.set("Client", client);
	}

	public void setUser(String user)
	{
		settings.set("User", user);
	}

	public void setPassword(String password)
	{
		settings.set("Password", password);
	}

	public void setLanguage(String language)
	{
		settings.set("Language", language);
	}

	public void setRfcUrl(String url)
	{
		settings.set("SoapUrl", url);
	}

	public void setHost(String host)
	{
		settings.set("Host", host);
	}

	public void setDestination(String destination)
	{
		settings.set("Destination", destination);
	}

	public void setSystemNumber(int number)
	{
		settings.set("SystemNumber", String.valueOf(number));
	}

	public void setGatewayHost(String host)
	{
		settings.set("GatewayHost", host);
	}

	public void setGatewayService(String service)
	{
		settings.set("GatewayService", service);
	}

	public SystemInfo getSystemInfo()
	{
		return systemInfo;
	}

	//----- logging

	protected boolean isTimingEnabled()
	{
		return StringUtils.toBoolean(settings.get("LogPerformanceData"), false);
	}

	protected long getTimestamp()
	{
		return System.currentTimeMillis();
	}

	/** Logs how long a step took, with its data when LogRawData is set. */
	protected void logTiming(String label, String data, long milliseconds)
	{
		forwardMessage(label + "(" + milliseconds + " ms)"
				+ (StringUtils.toBoolean(settings.get("LogRawData"), false) ? ": " + data : ""));
	}

	/** A field of a structure's layout, logged when LogStructureParse is set. */
	protected void defineField(String structure, String field, int offset, int length, int decimals, char type)
	{
		if (StringUtils.toBoolean(settings.get("LogStructureParse"), false))
			forwardMessage("Structure " + structure + " field " + field + ": offset " + offset + ", length " + length
					+ ", decimals " + decimals + ", type " + type);
	}

	//----- the function model

	/** Throws the exception that an event left pending. */
	protected void prepareCall()
	{
		throwPending();
	}

	/**
	 * Loads the interface of the function (RFC_GET_FUNCTION_INTERFACE) into the model, with the
	 * layouts of its table and structure parameters (through loadTable) when withStructures is set.
	 */
	public void setFunction(String name, boolean soap, boolean withStructures)
	{
		RequestParameter function = new RequestParameter();
		function.setName("FUNCNAME");
		function.setValue(name);
		ResultTable params = new ResultTable();
		params.setTableName("PARAMS");
		// These offsets and lengths must match the fixed-width PARAMS line. The columns are read
		// below by name.
		params.addColumn("PARAMCLASS", 0, 1, 'C');
		params.addColumn("PARAMETER", 1, 30, 'C');
		params.addColumn("TABNAME", 31, 30, 'C');
		params.addColumn("FIELDNAME", 61, 30, 'C');
		params.addColumn("EXID", 91, 1, 'C');
		params.addColumn("INTLENGTH", 100, 4, 'I');
		params.addColumn("DEFAULT", 112, 21, 'C');
		requestParameters = new Vector();
		requestParameters.add(function);
		responseParameters = new Vector();
		tables = new Vector();
		tables.add(params);
		tableLimit = 1;
		// The interface is read with a plain call: a transactional one returns no data.
		int mode = transactionMode;
		transactionMode = 0;
		try
		{
			execute("RFC_GET_FUNCTION_INTERFACE", false, true);
		}
		finally
		{
			transactionMode = mode;
		}

		requestParameters = new Vector();
		responseParameters = new Vector();
		tables = new Vector();
		int tableCount = 0;
		// Two passes put the table parameters first, so the first tableCount slots hold the
		// function's tables. Tables of structure parameters follow them.
		for (int pass = 0; pass < 2; pass++)
		{
			for (int i = 0; i < params.getRowCount(); i++)
			{
				RowRecord row = params.getRowRecord(i);
				String paramClass = row.getField("PARAMCLASS");
				String paramName = row.getField("PARAMETER");
				// The appended space makes an empty EXID give ' ' instead of making charAt throw.
				char exid = (row.getField("EXID") + " ").charAt(0);
				if (pass == 0 && paramClass.equals("T"))
				{
					addTable(paramName, row.getField("TABNAME"), withStructures);
					tableCount++;
				}
				else if (pass == 1 && "IEC".indexOf(paramClass) >= 0 && paramClass.length() == 1)
				{
					RequestParameter param = new RequestParameter();
					param.setName(paramName);
					param.setType(ResultTable.typeCode(exid));
					if (param.getType() == 17)
					{
						// The index is taken before addTable, so it points at the table added
						// next. That table holds the structure as its single row.
						param.setIndex(tables.size());
						addTable(paramName, row.getField("TABNAME"), withStructures);
						getTable(param.getIndex()).setRowCount(1);
					}
					else if (param.getType() == 4)
						param.setTextValue(defaultValue(row.getField("DEFAULT")), parseLeadingInt(row.getField("INTLENGTH")));
					else
						param.setValue(defaultValue(row.getField("DEFAULT")));
					// "I" goes to requests only, "E" to responses only, and "C" to both. Because
					// both lists share the object, a value read back becomes the next call's
					// import.
					if (!paramClass.equals("E"))
						requestParameters.add(param);
					if (!paramClass.equals("I"))
						responseParameters.add(param);
				}
			}
		}
		// Only these tables are exchanged as table parameters by execute and putModel.
		tableLimit = tableCount;
		currentTable = -1;
		currentRow = -1;
	}

	private void addTable(String name, String structure, boolean withLayout)
	{
		// Without the layout the table has no columns, so copy moves nothing for it.
		if (withLayout)
			loadTable(name, structure, 0);
		else
		{
			ResultTable table = new ResultTable();
			table.setTableName(name);
			tables.add(table);
		}
	}

	/** The value of a default in the interface: a literal, a number, SY-LANGU, else empty. */
	private String defaultValue(String expression)
	{
		String e = expression.trim();
		if (e.length() >= 2 && e.startsWith("'") && e.endsWith("'"))
			return e.substring(1, e.length() - 1).replace("''", "'");
		// Whole numbers, including negative ones, are kept. Any other expression, such as a
		// decimal, gives "".
		if (e.matches("-?\\d+"))
			return e;
		return e.equalsIgnoreCase("SY-LANGU") ? settings.get("Language") : "";
	}

	public int getParameterCount()
	{
		return requestParameters.size();
	}

	public String getParameterName(int index)
	{
		return ((RequestParameter) requestParameters.elementAt(index)).getName();
	}

	public void setParameterValue(int index, String value)
	{
		((RequestParameter) requestParameters.elementAt(index)).setValue(value);
	}

	public int getExportCount()
	{
		return responseParameters.size();
	}

	public String getExportName(int index)
	{
		return ((RequestParameter) responseParameters.elementAt(index)).getName();
	}

	public String getExportValue(int index)
	{
		return ((RequestParameter) responseParameters.elementAt(index)).getValue();
	}

	public int getTableCount()
	{
		return tables.size();
	}

	public ResultTable getTable(int index)
	{
		return (ResultTable) tables.elementAt(index);
	}

	/** Selects the table, and its first row if it has one. */
	public void selectTable(int index)
	{
		currentTable = index;
		// An index outside the tables throws from getTable.
		currentRow = getRowCount() > 0 ? 0 : -1;
	}

	public String getTableName()
	{
		return getTable(currentTable).getTableName();
	}

	public int getRowCount()
	{
		return getTable(currentTable).getRowCount();
	}

	public void setRowCount(int count)
	{
		getTable(currentTable).setRowCount(count);
	}

	public void selectRow(int row)
	{
		getTable(currentTable).checkRowIndex(row);
		currentRow = row;
	}

	public int getColumnCount()
	{
		return getTable(currentTable).getColumnCount();
	}

	public String getColumnName(int column)
	{
		return getTable(currentTable).getColumnName(column);
	}

	/** The value of the cell in the selected row: bytes for a raw column, else text. */
	public Object getCellValue(int column)
	{
		ColumnValue cell = cell(column);
		return cell.getType() == 4 ? cell.getBinaryValue() : cell.getValue();
	}

	public void setCellValue(int column, String value)
	{
		cell(column).setValue(value);
	}

	private ColumnValue cell(int column)
	{
		// Needs a selected table and row. With -1, the lookup throws.
		return getTable(currentTable).getRowRecord(currentRow).getColumns().elementAt(column);
	}

	//----- ABAP

	public void setCode(String code)
	{
		this.code = code;
	}

	/** The list the code wrote, one line each, lines separated by CRLF. */
	public String getResult()
	{
		return result;
	}

	/**
	 * Runs the ABAP code (RFC_ABAP_INSTALL_AND_RUN, in lines of up to 72 characters) and keeps the
	 * list it writes; a syntax or run error is thrown with its message.
	 */
	public int executeCode()
	{
		RequestParameter error = new RequestParameter();
		error.setName("ERRORMESSAGE");
		ResultTable program = new ResultTable();
		program.setTableName("PROGRAM");
		program.addColumn("LINE", 0, 72, 'C');
		// Lines split on LF or CRLF, and split drops trailing empty lines. at == 0 lets an empty
		// line still add one row. A 150-character line gives rows of 72, 72 and 6.
		for (String line : code.split("\r?\n"))
		{
			for (int at = 0; at == 0 || at < line.length(); at += 72)
			{
				program.addRow();
				program.getRowRecord(program.getRowCount() - 1).getColumns().elementAt(0).setValue(line.substring(at, Math.min(line.length(), at + 72)));
			}
		}
		ResultTable writes = new ResultTable();
		writes.setTableName("WRITES");
		writes.addColumn("ZEILE", 0, 256, 'C');
		// Replaces the function model, so setFunction must run again before another call with
		// parameters.
		requestParameters = new Vector();
		responseParameters = new Vector();
		responseParameters.add(error);
		tables = new Vector();
		tables.add(program);
		tables.add(writes);
		tableLimit = 2;
		execute("RFC_ABAP_INSTALL_AND_RUN", false, true);
		// Checked after the call. On an error, result keeps its earlier value.
		if (error.getValue().length() > 0)
			throw new EncodeException(-1, error.getValue());
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < writes.getRowCount(); i++)
			list.append(i > 0 ? "\r\n" : "").append(writes.getRowRecord(i).getField("ZEILE"));
		result = list.toString();
		return 0;
	}

	//----- the classic RFC transport, over JCo: ConnectionType Netweaver, Classic, Classic_Unicode and JCo

	/** The JCo destinations of the connectors, by name: the registered DestinationDataProvider reads them. */
	private static final Hashtable<String, Properties> DESTINATIONS = new Hashtable<String, Properties>();
	/** The jco.client properties of a destination and the settings they come from. */
	private static final String[] DESTINATION_SETTINGS = { "ashost", "Host", "client", "Client", "user", "User", "passwd",
			"Password", "lang", "Language", "mshost", "MessageServer", "group", "Group", "r3name", "SystemID", "gwhost",
			"GatewayHost", "gwserv", "GatewayService", "snc_myname", "SncName", "snc_qop", "SncQop", "snc_partnername",
			"SncPartnerName", "snc_lib", "SncLibPath" };

	/** The name of the JCo destination of these settings: Destination, else one made from them. */
	protected String repositoryDestination = "";
	private JCoDestination destination = null;
	/** The TID of the next transactional call; kept when the call fails, so that its retry runs it once only. */
	private String tid = null;
	/** The TIDs of the transactional calls run since the last commit. */
	private Vector<String> executedTids = new Vector<String>();

	/** Registers the JCo destination of the settings (the provider too, once). */
	public void applyServerSettings()
	{
		Properties properties = new Properties();
		for (int i = 0; i < DESTINATION_SETTINGS.length; i += 2)
		{
			// Empty settings are left out rather than passed as empty properties.
			if (settings.get(DESTINATION_SETTINGS[i + 1]).length() > 0)
				properties.setProperty("jco.client." + DESTINATION_SETTINGS[i], settings.get(DESTINATION_SETTINGS[i + 1]));
		}
		// Always two digits: 0 gives "00" and 5 gives "05".
		properties.setProperty("jco.client.sysnr", String.format("%02d", StringUtils.parseInt(settings.get("SystemNumber"))));
		properties.setProperty("jco.client.snc_mode", StringUtils.toBoolean(settings.get("SncMode"), false) ? "1" : "0");
		// Without Destination, the name comes from the properties' hash, so identical settings
		// give the same name. The map is static and shared by all connectors.
		repositoryDestination = settings.get("Destination").length() > 0 ? settings.get("Destination")
				: "ObtaNia" + Integer.toHexString(properties.hashCode());
		DESTINATIONS.put(repositoryDestination, properties);
		// The provider reads the map at lookup time, so entries put later are found. It is
		// registered only once per process.
		if (!Environment.isDestinationDataProviderRegistered())
			Environment.registerDestinationDataProvider(DESTINATIONS::get);
	}

	/** Logs on to the system of the settings (RFC_PING). */
	public void connect()
	{
		applyServerSettings();
		try
		{
			destination = JCoDestinationManager.getDestination(repositoryDestination);
			destination.ping();
		}
		catch (JCoException e)
		{
			// Left disconnected, so the next destination() call tries to connect again.
			destination = null;
			throw failure(e);
		}
	}

	private JCoDestination destination()
	{
		if (destination == null)
			connect();
		return destination;
	}

	/** The error event, then the exception to throw: the JCo group as its code, the key and text as its message. */
	private EncodeException failure(JCoException e)
	{
		// The error event fires before the exception is thrown, so listeners and callers both see
		// the failure.
		onError(e.getGroup(), e.getKey() + ": " + e.getMessage());
		return new EncodeException(e.getGroup(), e.getKey() + ": " + e.getMessage());
	}

	public boolean isConnected()
	{
		return destination != null;
	}

	public int release()
	{
		return isConnected() ? disconnect() : 0;
	}

	/** 1 while connected, else 0. */
	public int getState()
	{
		return isConnected() ? 1 : 0;
	}

	public int disconnect()
	{
		// Only drops the reference. The next call through destination() connects again.
		destination = null;
		return 0;
	}

	public void ping()
	{
		try
		{
			destination().ping();
		}
		catch (JCoException e)
		{
			throw failure(e);
		}
	}

	/** Reads the system information (RFC_GET_SYSTEM_INFO). */
	public int fetchResult()
	{
		try
		{
			JCoFunction function = destination().getRepository().getFunction("RFC_GET_SYSTEM_INFO");
			function.execute(destination());
			JCoStructure export = function.getExportParameterList().getStructure("RFCSI_EXPORT");
			systemInfo.writeLine("Acme SAP Connector");
			systemInfo.setClient(settings.getClient());
			systemInfo.setHost(settings.getHost());
			systemInfo.setCharType(export.getString("RFCCHARTYP"));
			systemInfo.setDestination(export.getString("RFCDEST"));
			systemInfo.setKernelRelease(export.getString("RFCKERNRL"));
			systemInfo.setIpAddress(export.getString("RFCIPADDR"));
			systemInfo.setSystemId(export.getString("RFCSYSID"));
			systemInfo.setSapRelease(export.getString("RFCSAPRL"));
		}
		catch (JCoException e)
		{
			throw failure(e);
		}
		return 0;
	}

	/** Drops the TID kept for the retry of a failed transactional call: the next one takes a new TID. */
	public void flush()
	{
		tid = null;
	}

	/**
	 * Calls the function with the model's imports, structures and tables (the first tableLimit)
	 * and reads back its exports, structures and tables; in transaction mode 1 the call is
	 * transactional, with a TID. Selects the first table.
	 */
	public int execute(String name, boolean construct, boolean executeRemotely)
	{
		try
		{
			JCoFunction function = destination().getRepository().getFunction(name);
			putModel(requestParameters, function.getImportParameterList(), function);
			long start = getTimestamp();
			if (transactionMode == 1)
			{
				// tid is cleared only after a successful call. A throw leaves it set, so a retry
				// reuses the same TID.
				if (tid == null)
					tid = destination().createTID();
				function.execute(destination(), tid);
				// Recorded so commitChanges can confirm it.
				executedTids.add(tid);
				tid = null;
			}
			else
				function.execute(destination());
			if (isTimingEnabled())
				logTiming("RFC call " + name + " ", "", getTimestamp() - start);
			for (int i = 0; i < responseParameters.size(); i++)
			{
				RequestParameter param = (RequestParameter) responseParameters.elementAt(i);
				JCoRecord list = parameters(function.getExportParameterList(), function.getChangingParameterList(), param.getName());
				// A structure is read into row 0 of its table. Type 5 parameters are skipped, as
				// in putModel.
				if (param.getType() == 17)
					copy(getTable(param.getIndex()).getRowRecord(0), list.getStructure(param.getName()), true);
				else if (param.getType() != 5)
					param.setValue(list.getString(param.getName()));
			}
			// Only the first tableLimit tables are read back. Structure tables are filled through
			// their parameters above.
			for (int i = 0; i < Math.min(tableLimit, tables.size()); i++)
			{
				ResultTable table = getTable(i);
				JCoTable rows = function.getTableParameterList().getTable(table.getTableName());
				// Sized to the returned rows before copying into them.
				table.setRowCount(rows.getNumRows());
				for (int r = 0; r < rows.getNumRows(); r++)
				{
					rows.setRow(r);
					copy(table.getRowRecord(r), rows, true);
					onData(table.getTableName(), table.formatRow(r, this));
				}
			}
		}
		catch (JCoException e)
		{
			throw failure(e);
		}
		// Selection resets only after a successful call. On a failure, the old selection stays.
		currentTable = tables.size() == 0 ? -1 : 0;
		currentRow = currentTable == 0 && getRowCount() > 0 ? 0 : -1;
		return 0;
	}

	/**
	 * Puts the parameters' values (structures from their tables) into the list (imports or exports)
	 * or the changing parameters, and the rows of the first tableLimit tables into the function's
	 * tables.
	 */
	void putModel(Vector parameters, JCoParameterList list, JCoFunction function)
	{
		for (int i = 0; i < parameters.size(); i++)
		{
			RequestParameter param = (RequestParameter) parameters.elementAt(i);
			JCoRecord record = parameters(list, function.getChangingParameterList(), param.getName());
			if (param.getType() == 17)
				copy(getTable(param.getIndex()).getRowRecord(0), record.getStructure(param.getName()), false);
			else if (param.getType() != 5)
				record.setValue(param.getName(), param.getValue());
		}
		for (int i = 0; i < Math.min(tableLimit, tables.size()); i++)
		{
			JCoTable rows = function.getTableParameterList().getTable(getTable(i).getTableName());
			// Emptied first, so repeated calls do not accumulate rows.
			rows.deleteAllRows();
			for (int r = 0; r < getTable(i).getRowCount(); r++)
			{
				rows.appendRow();
				copy(getTable(i).getRowRecord(r), rows, false);
			}
		}
	}

	/** The list (imports or exports) that has the parameter, else the changing parameters. */
	private static JCoRecord parameters(JCoParameterList list, JCoParameterList changing, String name)
	{
		// A null list, for a function without imports or exports, falls back to the changing
		// parameters.
		return list != null && list.getMetaData().hasField(name) ? list : changing;
	}

	/** Copies the row's cells to the record's fields of the same names, or back. */
	static void copy(RowRecord row, JCoRecord record, boolean back)
	{
		for (ColumnValue cell : row.getColumns())
		{
			// Fields are matched by cell name. back reads from the record into the row; otherwise
			// the row is written into the record.
			if (back)
				cell.setValue(record.getString(cell.getName()));
			else
				record.setValue(cell.getName(), cell.getValue());
		}
	}

	/** Adds the table named tableName with the layout of the structure, from the repository. */
	protected int loadTable(String tableName, String structure, int rows)
	{
		try
		{
			tables.addElement(newTable(tableName, structure, destination().getRepository().getStructureDefinition(structure)));
		}
		catch (JCoException e)
		{
			throw failure(e);
		}
		return 0;
	}

	/** A table named tableName with the layout of the structure. */
	ResultTable newTable(String tableName, String structure, JCoRecordMetaData layout)
	{
		ResultTable table = new ResultTable();
		// intType sets the byte order of the binary integers the table reads.
		table.setPrecision(intType);
		table.setTableName(tableName);
		table.setNodeName(structure);
		table.setLineLength(layout.getRecordLength());
		for (int i = 0; i < layout.getFieldCount(); i++)
		{
			int type = layout.getType(i);
			defineField(structure, layout.getName(i), layout.getByteOffset(i), layout.getByteLength(i), layout.getDecimals(i),
					type < 11 ? "CDPTXhNFIsb".charAt(type) : type == 29 ? 'g' : type == 30 ? 'y' : 'u');
			table.defineColumn(layout.getName(i), layout.getByteOffset(i), layout.getByteLength(i), layout.getDecimals(i), type, "");
		}
		return table;
	}

	/** Confirms the transactional calls run since the last commit: the system forgets their TIDs. */
	public int commitChanges()
	{
		try
		{
			while (!executedTids.isEmpty())
			{
				// Confirmed before it is removed, so a failure keeps this TID and the later ones
				// for the next commit.
				destination().confirmTID(executedTids.firstElement());
				executedTids.remove(0);
			}
		}
		catch (JCoException e)
		{
			throw failure(e);
		}
		return 0;
	}

	public BaseConnector()
	{
		this(null, null);
	}

	/** The cells of the selected row (ColumnValue). */
	public Vector getColumns()
	{
		return getTable(currentTable).getRowRecord(currentRow).getColumns();
	}

	/** 0: a synchronous call, 1: a transactional one. */
	public void setCallMode(int mode)
	{
		transactionMode = mode;
	}

	public String getParameterValue(int index)
	{
		return ((RequestParameter) requestParameters.elementAt(index)).getValue();
	}

	public void setExportValue(int index, String value)
	{
		((RequestParameter) responseParameters.elementAt(index)).setValue(value);
	}

	/** The selected row as its table's fixed-width line. */
	public byte[] getRowBytes()
	{
		return getTable(currentTable).formatRow(currentRow, this);
	}

	/** The tables of IDoc data records (segments) that a received call holds. */
	protected Vector collectSegmentTables()
	{
		return collectTables("IDOC_DATA_REC_40", "IDOC_DATA");
	}

	/** The tables of IDoc control records that a received call holds. */
	protected Vector collectControlTables()
	{
		return collectTables("IDOC_CONTROL_REC_40", "IDOC_CONTROL");
	}

	private Vector collectTables(String... names)
	{
		Vector found = new Vector();
		for (Object table : tables)
		{
			// Names must match exactly.
			if (Arrays.asList(names).contains(((ResultTable) table).getTableName()))
				found.add(table);
		}
		return found;
	}

	protected void pause(int milliseconds)
	{
		try
		{
			// An interrupt ends the pause early without an exception.
			Thread.sleep(milliseconds);
		}
		catch (InterruptedException e)
		{
		}
	}
}
