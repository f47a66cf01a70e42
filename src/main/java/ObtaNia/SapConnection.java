/*
 * Adds a SOAP transport to BaseConnector: when isSoapConnection is true, calls are built and sent
 * through the owned SoapClient, and otherwise most operations fall through to the base class. A
 * SOAP call starts in prepareSoapRequest; invokeRfc then writes request parameters and tables as
 * fields, sendSoapRequest performs the exchange, and invokeRfc reads response fields and tables
 * back into the vectors it was given. executeFunction requires retrieveFunctionInfo first unless
 * OverrideInfoCheck is set, and reset, run by the constructor and by open, clears that state.
 * Events go to the owner only when it implements ConnectionHandler.
 */
package ObtaNia;

import java.util.Vector;

/**
 *
 * SAP connector that forwards its events to the owning handler and can route calls over a
 * SOAP connection.
 *
 */
public class SapConnection extends BaseConnector
{
  //-----------------------------------------------------------------------------------------------

  private ConnectionHandler handler = null;
  /**
   * Name of the function to call; reset clears it, and executeFunction passes its text, read
   * through getFunctionName, to execute.
   */
  private IdocSegment functionName = new IdocSegment();
  /**
   * Set only by retrieveFunctionInfo and cleared by reset and by every setFunctionName, so
   * changing the name forces the definition to be loaded again before executeFunction.
   */
  private boolean structureLoaded;
  /**
   * Set through the OverrideInfoCheck property in processConfig; when true, executeFunction skips
   * the structureLoaded check. reset sets it back to false.
   */
  private boolean overrideInfoCheck;
  /**
   * Created once in the constructor and reused; reset and prepareSoapRequest clear its state
   * instead of replacing it.
   */
  private SoapClient soap;

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Constructor.
   *
   * @param owner       Owning instance; receives the events when it is a ConnectionHandler.
   * @param interceptor Passed on to the base class.
   *
   */
  public SapConnection(Object owner, Object interceptor)
  {
    super(owner, interceptor);

    // An owner of any other type is still accepted, but then the forwarding methods below do
    // nothing.
    if (owner instanceof ConnectionHandler)
      handler = (ConnectionHandler)owner;

    // The SOAP client must exist before reset runs, because reset calls soap.reset, setOption and
    // setTimeout.
    soap = new SoapClient(this);

    // reset also calls super.open and copies the base timeout into the SOAP client.
    reset();
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void onData(String table, byte[] row)
  {
    // invokeRfc calls this once per row of each returned table when its fireRowData argument is
    // true; with no handler the row is dropped.
    if (handler != null)
      handler.onData(table, row);
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void onMessage(String text)
  {
    if (handler != null)
      handler.onMessage(text);
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void onError(int code, String text)
  {
    // invokeRfc calls this for a table-type response parameter and carries on, while
    // sendSoapRequest calls it before throwing, so the handler sees both kinds of error.
    if (handler != null)
      handler.onError(code, text);
  }

  //-----------------------------------------------------------------------------------------------

  public void forwardMessage(String text)
  {
    if (handler != null)
      handler.forwardMessage(text);
  }

  //-----------------------------------------------------------------------------------------------

  public void forwardCall(byte[]operationName, String operationInput, String operationOutput, String rfcMetadata, boolean[] overrideInputExportOut)
  {
    if (handler != null)
      handler.forwardCall(operationName, operationInput, operationOutput, rfcMetadata, overrideInputExportOut);
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Returns the configuration held by the SOAP client.
   *
   */
  public ConnectionConfig getConfig()
  {
    return soap.getConfig();
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Sets the configuration on the SOAP client.
   *
   * @param value Configuration settings.
   *
   */
  public void setConfig(ConnectionConfig value)
  {
    soap.setConfig(value);
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Returns the authentication settings of the SOAP client.
   *
   */
  public ConnectionConfig getAuth()
  {
    return soap.getAuth();
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Sets the authentication settings of the SOAP client.
   *
   * @param value Authentication instance.
   *
   */
  public void setAuth(ConnectionConfig value)
  {
    soap.setAuth(value);
  }

  //-----------------------------------------------------------------------------------------------

  /**
   *
   * Returns the timeout settings of the SOAP client.
   *
   */
  public ConnectionConfig getTimeouts()
  {
    // There is no matching setter here; the SOAP timeout is set through setTimeout and again by
    // every reset.
    return soap.getTimeouts();
  }

  //-----------------------------------------------------------------------------------------------

  public String getFunctionName()
  {
    return functionName.toString();
  }

  //-----------------------------------------------------------------------------------------------

  public int setFunctionName(String name) throws EncodeException
  {
    // The flag is cleared before setText runs, so a new name always needs retrieveFunctionInfo
    // again, even when the name is unchanged or setText throws.
    structureLoaded = false;
    return functionName.setText(name);
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void setTimeout(int seconds)
  {
    // Only one side receives the value: in SOAP mode the base timeout is left alone, and the next
    // reset copies the base timeout back over the SOAP one.
    if (isSoapConnection())
      soap.setTimeout(seconds);
    else
      super.setTimeout(seconds);
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public int getState()
  {
    if (isSoapConnection())
      return soap.getState();
    else
      return super.getState();
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public int fetchResult() throws EncodeException
  {
    // In SOAP mode, fetching a result means calling RFC_GET_SYSTEM_INFO and filling systemInfo;
    // that path returns 0 unless it throws.
    return isSoapConnection() ? loadSystemInfo() : super.fetchResult();
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void flush() throws EncodeException
  {
    if (isSoapConnection())
      soap.flush();
    else
      super.flush();
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void ping() throws EncodeException
  {
    // Over SOAP, a ping is a call to RFC_PING with empty parameter and table vectors and no row
    // events.
    if (isSoapConnection())
      invokeRfc("RFC_PING", new Vector(), new Vector(), new Vector(), false);
    else
      super.ping();
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void connect() throws EncodeException
  {
    // For SOAP this does nothing; requests are prepared and sent on each call by
    // prepareSoapRequest and sendSoapRequest.
    if (!isSoapConnection())
      super.connect();
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public void setClient(String client) throws EncodeException
  {
    // Kept for both transports: over SOAP prepareSoapRequest adds it to the endpoint URL as
    // sap-client.
    super.setClient(client);
  }

  //-----------------------------------------------------------------------------------------------

  public int executeFunction() throws EncodeException
  {
    // Throws code -1 unless retrieveFunctionInfo has run since the last reset or setFunctionName,
    // or OverrideInfoCheck is True.
    if (!overrideInfoCheck && !structureLoaded)
      throw new EncodeException(-1, "Retrieve the function's definition and structure with the GetFunctionInfo method before attempting this operation.");

    // In SOAP mode construct and executeRemotely make no difference, because runFunction takes
    // only the name.
    return execute(getFunctionName(), false, true);
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public int execute(String name, boolean construct, boolean executeRemotely) throws EncodeException
  {
    // prepareCall runs before the transport is chosen, so both paths get it.
    prepareCall();

    if (isSoapConnection())
      return runFunction(name);
    else
      return super.execute(name, construct, executeRemotely);
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public int open() throws EncodeException
  {
    // Opening starts over: the function name, flags and transaction mode are cleared and the SOAP
    // client is reset, so the function definition must be loaded again.
    return reset();
  }

  //-----------------------------------------------------------------------------------------------

  private int reset()
  {
    int retVal = 0;

    // commitTransaction requires transactionMode to be 1, so after reset it refuses until the mode
    // is changed.
    transactionMode = 0;
    structureLoaded = false;
    overrideInfoCheck = false;

    functionName.clear();

    soap.reset();
    soap.setOption("PreserveWhitespace=True");

    super.open();
    // This is copied after super.open, so the SOAP client gets the timeout the base holds once it
    // is open.
    soap.setTimeout(getTimeout());

    // reset returns 0 unless one of its calls throws.
    return retVal;
  }

  //-----------------------------------------------------------------------------------------------

  public int retrieveFunctionInfo() throws EncodeException
  {
    int retVal = 0;

    prepareCall();
    // The second argument is true only in SOAP mode; structureLoaded becomes true only if
    // setFunction returns without throwing.
    super.setFunction(getFunctionName(), isSoapConnection(), true);
    structureLoaded = true;

    return retVal;
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public int disconnect()
  {
    // Over SOAP a disconnect is rejected with code 802, whereas connect there simply does nothing.
    if (isSoapConnection())
      throw new EncodeException(802, "This operation is not supported when using the SOAP connection type.");
    else
      return super.disconnect();
  }

  //-----------------------------------------------------------------------------------------------

  public int setRequestParameter(String name, String value) throws EncodeException
  {
    RequestParameter parameter;

    // Parameters are searched in list order by case-insensitive name; the first match gets the
    // value and its result is returned.
    for (int i = 0; i < requestParameters.size(); i ++)
    {
      parameter = (RequestParameter)requestParameters.elementAt(i);

      if (compareTextIgnoreCase(parameter.getName(), name) == 0)
        return parameter.setValue(value);
    }

    // When no name matches, code 432 is thrown with a message naming the missing parameter.
    IdocSegment b = new IdocSegment();
    b.setText("Parameter '");
    b.append(name);
    b.append("' not found in the RequestParameters collection.");
    throw new EncodeException(432, b.toString());
  }

  //-----------------------------------------------------------------------------------------------

  public int commitTransaction() throws EncodeException
  {
    // SOAP is checked first, so over SOAP the caller gets -1 even when transactionMode is 1.
    if (isSoapConnection())
      throw new EncodeException(-1, "This operation is not supported when using the SOAP connection type.");

    // Code 811 covers every transactionMode other than 1.
    if (transactionMode != 1)
      throw new EncodeException(811, "This operation requires TransactionMode be set to Transactional.");

    return commitChanges();
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  protected String processConfig(PropertyRequest request) throws EncodeException
  {
    // Set requests handled directly in this method return the empty string, and boolean get
    // requests return "True" or "False".
    String value = "";

    if (request.matches("OverrideInfoCheck"))
    {
      if (request.isGet())
        value = overrideInfoCheck ? "True" : "False";
      else
        overrideInfoCheck = request.getBoolValue();
    }
    else if (request.matches("ProxyAutoDetect"))
    {
      if (request.isGet())
        value = soap.proxy().isAutoDetect() ? "True" : "False";
      else
        soap.proxy().setAutoDetect(request.getBoolValue());
    }
    else if (request.matches("ProxyAuthorization") ||
             request.matches("ProxyAuthScheme") ||
             request.matches("ProxyPassword") ||
             request.matches("ProxyPort") ||
             request.matches("ProxyServer") ||
             request.matches("ProxyUser") ||
             request.matches("FirewallAutoDetect") ||
             request.matches("FirewallHost") ||
             request.matches("FirewallPassword") ||
             request.matches("FirewallPort") ||
             request.matches("FirewallUser") ||
             request.matches("FirewallType") ||
             request.matches("RaiseProxyReadErrors"))
    {
      // These proxy and firewall names are handled entirely by the SOAP client, for both get and
      // set, and its result is returned unchanged.
      value = soap.processConfig(request);
    }
    else if (request.matches("LocalHost"))
    {
      if (request.isGet())
        value = soap.getLocalHost();
      else
        soap.setLocalHost(request.getValue());
    }
    else
    {
      // Any name not matched above goes to the base class.
      value = super.processConfig(request);
    }

    return value;
  }

  //-----------------------------------------------------------------------------------------------

  protected boolean isSoapConnection()
  {
    // connection type 3 is SOAP
    return settings.getConnectionType() == 3;
  }

  //-----------------------------------------------------------------------------------------------

  private int loadSystemInfo()
  {
    int retVal = 0;

    // The header line and the client and host are taken from local settings before any request is
    // made, so they stay set even if the call then throws.
    systemInfo.writeLine("Acme SAP Connector");
    systemInfo.setClient(settings.getClient());
    systemInfo.setHost(settings.getHost());

    // Throws -1 when no SOAP URL is configured.
    prepareSoapRequest("RFC_GET_SYSTEM_INFO");

    sendSoapRequest();

    IdocSegment b = new IdocSegment();
    // Path of the export element inside the first body child, using the same 1-based bracket index
    // form that the loop below uses for the child fields.
    b.setText("/Envelope/Body/[1]/RFCSI_EXPORT");

    // When the export element is missing, systemInfo keeps only the values set above.
    if (soap.exists(b.toString()))
    {
      soap.select(b.toString());

      // originalLen lets each pass cut b back to the base path before adding the index, so the
      // second pass selects base + "/[2]" rather than base + "/[1]/[2]".
      int originalLen = b.length();
      // The child count is read while the export element is still selected, before the loop moves
      // the selection to each child.
      int nodeCount = soap.getChildCount();
      for (int i = 1; i <= nodeCount; i ++)
      {
        b.setLength(originalLen);
        b.append("/[");
        b.append(i);
        b.append(']');

        soap.select(b.toString());

        // Each child is matched by its local name against the six names below; children with any
        // other name are skipped.
        if (compareText(soap.getLocalName(), "RFCCHARTYP") == 0)        //----- chartype
          systemInfo.setCharType(soap.getText());
        else if (compareText(soap.getLocalName(), "RFCDEST") == 0)         //----- destination
          systemInfo.setDestination(soap.getText());
        else if (compareText(soap.getLocalName(), "RFCKERNRL") == 0)       //----- kernel release
          systemInfo.setKernelRelease(soap.getText());
        else if (compareText(soap.getLocalName(), "RFCIPADDR") == 0)       //----- ip_addr
          systemInfo.setIpAddress(soap.getText());
        else if (compareText(soap.getLocalName(), "RFCSYSID") == 0)        //----- system_id
          systemInfo.setSystemId(soap.getText());
        else if (compareText(soap.getLocalName(), "RFCSAPRL") == 0)        //----- sap release
          systemInfo.setSapRelease(soap.getText());
      }
    }

    return retVal;
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  protected int loadTable(String tableName, String structureName, int rows)
  {
    // Over SOAP the layout is built in loadUnicodeTable from RFC_GET_STRUCTURE_DEFINITION and, in
    // Unicode mode, RFC_GET_UNICODE_STRUCTURE.
    if (!isSoapConnection())
      return super.loadTable(tableName, structureName, rows);
    else
      return loadUnicodeTable(tableName, structureName, rows);
  }

  //-----------------------------------------------------------------------------------------------

  private boolean fetchTableFields(String tableName, IdocSegment tabName, ResultTable table)
  {
    // Asks RFC_GET_STRUCTURE_DEFINITION for the fields of tableName. In non-Unicode mode it
    // defines every non-L field on the base and on table and returns false. Otherwise it looks
    // only at the first returned row and returns true, with that row's trimmed FIELDNAME in
    // tabName, when its EXID starts with L.
    Vector requestParams = new Vector();
    Vector responseParams = new Vector();
    Vector responseTables = new Vector();
    RequestParameter tabnameParam = new RequestParameter();
    RequestParameter lengthParam = new RequestParameter();
    ResultTable fieldsTable = new ResultTable();

    // tableLimit 1 makes invokeRfc send and read only the first entry of the tables vector, here
    // fieldsTable; it is not restored afterwards.
    tableLimit = 1;

    fieldsTable.setPrecision(intType);

    tabnameParam.setName("TABNAME");
    tabnameParam.setValue(tableName);
    tabnameParam.setType(0);

    lengthParam.setName("TABLENGTH");
    lengthParam.setValue("4");
    lengthParam.setType(8);

    fieldsTable.setByteMode(false);
    fieldsTable.setTableName("FIELDS");
    // The columns sit next to each other: FIELDNAME starts at 30 after 30 bytes of TABNAME, then
    // four 4-byte integers fill bytes 60 to 75 and EXID takes byte 76, giving a 77-byte row.
    fieldsTable.addColumn("TABNAME", 0, 30, 'C');
    fieldsTable.addColumn("FIELDNAME", 30, 30, 'C');
    fieldsTable.addColumn("POSITION", 60, 4, 'I');
    fieldsTable.addColumn("OFFSET", 64, 4, 'I');
    fieldsTable.addColumn("INTLENGTH", 68, 4, 'I');
    fieldsTable.addColumn("DECIMALS", 72, 4, 'I');
    fieldsTable.addColumn("EXID", 76, 1, 'C');

    requestParams.addElement(tabnameParam);
    // TABLENGTH is placed in the response list, so it is not sent; invokeRfc fills its value from
    // the reply.
    responseParams.addElement(lengthParam);
    responseTables.addElement(fieldsTable);

    invokeRfc("RFC_GET_STRUCTURE_DEFINITION", requestParams, responseParams, responseTables, false);

    if (nonUnicodeMode)
    {
      // These are the same instances added above, which invokeRfc fills in place.
      lengthParam = (RequestParameter)responseParams.elementAt(0);
      fieldsTable = (ResultTable)responseTables.elementAt(0);

      int bufferSize = parseLeadingInt(lengthParam.getValue());
      table.setLineLength(bufferSize);

      IdocSegment fieldName = new IdocSegment();
      IdocSegment offset = new IdocSegment();
      IdocSegment intLength = new IdocSegment();
      IdocSegment decimals = new IdocSegment();
      IdocSegment exID = new IdocSegment();

      for (int row = 0; row < fieldsTable.getRowCount(); row ++)
      {
        RowRecord nextRow = fieldsTable.getRowRecord(row);

        fieldName.setText(nextRow.getField("FIELDNAME"));
        offset.setText(nextRow.getField("OFFSET"));
        intLength.setText(nextRow.getField("INTLENGTH"));
        decimals.setText(nextRow.getField("DECIMALS"));
        exID.setText(nextRow.getField("EXID"));

        // Fields whose EXID starts with L are skipped; every other row is defined on the base
        // under tableName and added to table as a typed column.
        if (exID.charAt(0) != 'L')
        {
          defineField(tableName, fieldName.toString(), parseLeadingInt(offset.toString()), parseLeadingInt(intLength.toString()), parseLeadingInt(decimals.toString()), exID.charAt(0));
          table.addColumnWithType(fieldName.toString(), parseLeadingInt(offset.toString()), parseLeadingInt(intLength.toString()), parseLeadingInt(decimals.toString()), exID.charAt(0), "");
        }
      }
    }
    else
    {
      ResultTable returnedFields = (ResultTable)responseTables.elementAt(0);
      IdocSegment exID = new IdocSegment();
      // This branch examines only the first field row of the reply.
      RowRecord row = returnedFields.getRowRecord(0);

      exID.setText(row.getField("EXID"));

      // If the first field's EXID does not start with L, false is returned and tabName is left
      // unchanged.
      if (exID.charAt(0) != 'L')
        return false;

      // tabName is the caller's object, so the trimmed FIELDNAME is passed back through it.
      tabName.setText(row.getField("FIELDNAME"));
      tabName.trim();

      return true;
    }

    // The non-Unicode branch always ends here with false.
    return false;
  }

  //-----------------------------------------------------------------------------------------------

  private int loadUnicodeTable(String tableName, String structureName, int rows)
  {
    // Builds a ResultTable that describes structureName and appends it to tables. In non-Unicode
    // mode fetchTableFields adds the columns itself. In Unicode mode a second call, to
    // RFC_GET_UNICODE_STRUCTURE, supplies the layout from its OFFSET_B1 and LENGTH_B1 columns.
    int retVal = 0;
    IdocSegment tabName = new IdocSegment();
    ResultTable structTable = null;
    structTable = new ResultTable();

    tabName.setText(structureName);

    structTable.setByteMode(false);
    structTable.setPrecision(intType);
    // tableName only names the result table; the fields are requested and defined under
    // structureName, which is also the table's node name.
    structTable.setTableName(tableName);
    structTable.setNodeName(structureName);

    // The return value is ignored; only nonUnicodeMode decides whether the Unicode layout is requested.
    fetchTableFields(structureName, tabName, structTable);

    if (!nonUnicodeMode)
    {
      Vector requestParams = new Vector();
      Vector responseParams = new Vector();
      Vector responseTables = new Vector();
      RequestParameter tabnameParam = new RequestParameter();
      RequestParameter lengthParam = new RequestParameter();
      ResultTable fieldsTable = new ResultTable();

      // As in fetchTableFields, only the first entry of the tables vector, fieldsTable, is sent
      // and read back.
      tableLimit = 1;

      fieldsTable.setByteMode(false);
      fieldsTable.setPrecision(intType);

      tabnameParam.setName("TABNAME");
      // tabName holds structureName, or the name that fetchTableFields wrote into it.
      tabnameParam.setValue(tabName.toString());
      tabnameParam.setType(0);

      lengthParam.setName("B1_TABLENGTH");
      lengthParam.setValue("4");
      lengthParam.setType(8);

      fieldsTable.setTableName("FIELDS");
      fieldsTable.addColumn("TABNAME", 0, 30, 'C');
      fieldsTable.addColumn("FIELDNAME", 30, 30, 'C');
      fieldsTable.addColumn("POSITION", 60, 4, 'I');

      // Here EXID comes at 64, right after POSITION, and is 1 byte long, but DECIMALS starts at
      // 68, so bytes 65 to 67 belong to no column.
      fieldsTable.addColumn("EXID", 64, 1, 'C');
      fieldsTable.addColumn("DECIMALS", 68, 4, 'I');

      // Three offset and length pairs of 4 bytes each run from 72 to 95, so a row spans 96 bytes;
      // the loop below reads only the OFFSET_B1 and LENGTH_B1 pair.
      fieldsTable.addColumn("OFFSET_B1", 72, 4, 'I');
      fieldsTable.addColumn("LENGTH_B1", 76, 4, 'I');
      fieldsTable.addColumn("OFFSET_B2", 80, 4, 'I');
      fieldsTable.addColumn("LENGTH_B2", 84, 4, 'I');
      fieldsTable.addColumn("OFFSET_B4", 88, 4, 'I');
      fieldsTable.addColumn("LENGTH_B4", 92, 4, 'I');

      requestParams.addElement(tabnameParam);
      // B1_TABLENGTH is read from the reply and becomes structTable's line length.
      responseParams.addElement(lengthParam);
      responseTables.addElement(fieldsTable);

      invokeRfc("RFC_GET_UNICODE_STRUCTURE", requestParams, responseParams, responseTables, false);

      lengthParam = (RequestParameter)responseParams.elementAt(0);
      fieldsTable = (ResultTable)responseTables.elementAt(0);

      int bufferSize = parseLeadingInt(lengthParam.getValue());
      structTable.setLineLength(bufferSize);

      IdocSegment fieldName = new IdocSegment();
      IdocSegment offset = new IdocSegment();
      IdocSegment length = new IdocSegment();
      IdocSegment decimals = new IdocSegment();
      IdocSegment exID = new IdocSegment();

      for (int row = 0; row < fieldsTable.getRowCount(); row ++)
      {
        RowRecord dataRow = fieldsTable.getRowRecord(row);

        fieldName.setText(dataRow.getField("FIELDNAME"));
        offset.setText(dataRow.getField("OFFSET_B1"));
        length.setText(dataRow.getField("LENGTH_B1"));
        decimals.setText(dataRow.getField("DECIMALS"));
        exID.setText(dataRow.getField("EXID"));

        // Unlike fetchTableFields, every row is defined here, including rows whose EXID is L.
        defineField(structureName, fieldName.toString(), parseLeadingInt(offset.toString()), parseLeadingInt(length.toString()), parseLeadingInt(decimals.toString()), exID.charAt(0));
        structTable.addColumnWithType(fieldName.toString(), parseLeadingInt(offset.toString()), parseLeadingInt(length.toString()), parseLeadingInt(decimals.toString()), exID.charAt(0), "");
      }
    }

    // The table is appended in both modes, once its columns have been added either by
    // fetchTableFields or by the loop above.
    tables.addElement(structTable);

    return retVal;
  }

  //-----------------------------------------------------------------------------------------------

  private int runFunction(String rfcName) throws EncodeException
  {
    int retVal = 0;
    // Passes this object's own parameter and table collections and asks for row events, so results
    // land in them and onData fires for each returned row.
    retVal = invokeRfc(rfcName, requestParameters, responseParameters, tables, true);

    if (tables.size() == 0)
    {
      // -1 marks that there is no current table and no current row.
      currentTable = -1;
      currentRow = -1;
    }
    else
    {
      currentTable = 0;
      // With tables present, the cursor points at the first table, at row 0 only when getRowCount
      // is positive, and otherwise at -1.
      currentRow = getRowCount() > 0 ? 0 : -1;
    }

    return retVal;
  }

  //-----------------------------------------------------------------------------------------------

  private int invokeRfc(String rfcName,
                        Vector requestParameters,
                        Vector responseParameters,
                        Vector tables,
                        boolean fireRowData ) throws EncodeException
  {
    int retVal = 0;
    ResultTable currentTable = null;
    RequestParameter currentParam = null;
    RequestParameter respParam = null;
    final String PARAMETER_LIMIT_ERROR = "Maximum number of allowable parameters exceeded.";

    final String TABLE_LIMIT_ERROR = "Maximum number of tables exceeded (";
    IdocSegment b = new IdocSegment();
    IdocSegment fieldValue = new IdocSegment();

    // Each collection may hold at most 255 entries; 256 or more throws 804 before any request is
    // built.
    if (requestParameters.size() >= 256)
      throw new EncodeException(804, PARAMETER_LIMIT_ERROR);

    if (responseParameters.size() >= 256)
      throw new EncodeException(804, PARAMETER_LIMIT_ERROR);

    if (tables.size() >= 256)
    {
      b.setText(TABLE_LIMIT_ERROR);
      b.append(256);
      b.append(").");
      throw new EncodeException(804, b.toString());
    }

    // prepareSoapRequest clears the previous request and responses, so the fields below must be
    // set after it.
    prepareSoapRequest(rfcName);

    for (int i = 0; i < requestParameters.size(); i ++)
    {
      currentParam = (RequestParameter)requestParameters.elementAt(i);

      // A parameter is skipped when its name is empty, or when it has type 5 and an integer value
      // of 0; a type 5 parameter with a nonzero value is therefore the only case that throws 810.
      if ((getLength(currentParam.getName()) != 0) && !((currentParam.getType() == 5) && (currentParam.getIntValue() == 0)))
      {
        if (currentParam.getType() == 5)
        {
          b.setText("Table type parameters are not supported. (Request parameter ");
          b.append(currentParam.getName());
          b.append(" at index ");
          b.append(i);
          b.append(").");
          throw new EncodeException(810, b.toString());
        }
        else
        {
          fieldValue.clear();

          if (currentParam.getType() == 17)
          {
            // For type 17 the parameter's index selects a table from tables, and that table's rows
            // are written as XML into the value; a null entry leaves the value empty.
            currentTable = (ResultTable)tables.elementAt(currentParam.getIndex());

            if (currentTable != null)
              currentTable.writeXmlRows(fieldValue, true, this);
          }
          else if (currentParam.getType() == 4)
          {
            // For type 4 the text is taken together with the integer value as its length, and no
            // escaping is applied.
            fieldValue.setWithLength(currentParam.getText(), currentParam.getIntValue());
          }
          else
          {
            fieldValue.setText(currentParam.getValue());
            // All other types are sent as their string value after ResultTable.escapeText has run
            // on it.
            ResultTable.escapeText(fieldValue);
          }

          soap.setField(currentParam.getName(), fieldValue.toString());
        }
      }
    }

    // Only the first tableLimit tables are sent and later read: with tableLimit 1 and three
    // tables, only index 0 is used.
    int tableCount = tables.size();

    if (tableLimit < tableCount)
      tableCount = tableLimit;

    for (int i = 0; i < tableCount; i ++)
    {
      currentTable = (ResultTable)tables.elementAt(i);

      if ((currentTable != null) && (getLength(currentTable.getTableName()) != 0))
      {
        // Field format 1 is switched on before a table is written and is not switched back in this
        // method.
        soap.setFieldFormat(1);

        b.clear();
        currentTable.writeXml(b, this);
        soap.setField(currentTable.getTableName(), b.toString());
      }
    }

    // sendSoapRequest reports and rethrows any failure, so nothing below runs after a failed call.
    sendSoapRequest();

    // Each named response parameter takes the first response field whose name matches; a parameter
    // with no match keeps its previous value.
    for (int i = 0; i < responseParameters.size(); i++)
    {
      respParam = (RequestParameter)responseParameters.elementAt(i);

      if (getLength(respParam.getName()) != 0)
      {
        if (respParam.getType() != 5)
        {
          int respCount = soap.getResponseCount();
          int j;
          ResponseField respField = null;

          for (j = 0; j < respCount; j ++)
          {
            respField = soap.getResponseList().elementAt(j);

            if (compareText(respParam.getName(), respField.getName()) == 0)
            {
              fieldValue.setText(respField.getValue());

              // For type 17 the SOAP document is read into the table that the parameter's index
              // selects.
              if (respParam.getType() == 17)
              {
                currentTable = (ResultTable)tables.elementAt(respParam.getIndex());

                if (currentTable != null)
                  currentTable.readFromDocumentWithTypes(soap, true, useTypes);
              }
              else if (respParam.getType() == 4)
              {
                // Type 4 values are stripped and then stored as text together with their new
                // length.
                fieldValue.strip();
                respParam.setTextValue(fieldValue.getText(), fieldValue.length());
              }
              else if (respParam.getType() == 1)
              {
                // Type 1 values lose their dashes and type 3 values their colons before they are
                // stored; all other types are stored unchanged.
                ResultTable.stripDashes(fieldValue);
                respParam.setValue(fieldValue.toString());
              }
              else if (respParam.getType() == 3)
              {
                ResultTable.stripColons(fieldValue);
                respParam.setValue(fieldValue.toString());
              }
              else
                respParam.setValue(fieldValue.toString());

              // Stops at the first match, so any later response field with the same name is
              // ignored.
              break;
            }
          }
        }
        else
        {
          // A type 5 response parameter is reported through onError with code 810 and the call
          // carries on, unlike a type 5 request parameter, which throws.
          b.setText("Table type response paramater has been ignored (Response parameter ");
          b.append(respParam.getName());
          b.append(" at index ");
          b.append(i);
          b.append(").");
          this.onError(810, b.toString());
        }
      }
    }

    // Tables are read back after the scalar parameters, under the same tableCount limit used when
    // sending.
    for (int i = 0; i < tableCount; i ++)
    {
      currentTable = (ResultTable)tables.elementAt(i);

      if ((currentTable != null) && (getLength(currentTable.getTableName()) != 0))
      {
        currentTable.readFromDocument(soap, useTypes);

        // Row events fire only when fireRowData is true, as it is from runFunction; ping and the
        // structure lookups pass false.
        if (fireRowData && (currentTable.getRowCount() > 0))
        {
          for (int j = 0; j < currentTable.getRowCount(); j ++)
            onData(currentTable.getTableName(), currentTable.formatRow(j, this));
        }
      }
    }

    // Returns 0 unless a step above throws.
    return retVal;
  }

  //-----------------------------------------------------------------------------------------------

  private int prepareSoapRequest(String functionName) throws EncodeException
  {
    int retVal = 0;

    // An empty SoapURL throws -1 before the SOAP client is touched.
    if (getLength(settings.getSoapUrl()) == 0)
      throw new EncodeException(-1, "SoapURL not specified.");

    IdocSegment url = new IdocSegment();

    soap.clearRequest();

    // The SOAP action is the fixed prefix with the function name appended, and the same name
    // becomes the method name.
    url.setText("http://www.sap.com/");
    url.append(functionName);

    soap.setSoapAction(url.toString());
    soap.setTargetNamespace("urn:sap-com:document:sap:rfc:functions");
    soap.setMethodName(functionName);

    url.setText(settings.getSoapUrl());
    url.normalize();

    // Responses left over from an earlier call are removed one at a time from the front.
    while (soap.getResponseCount() > 0)
      soap.removeResponse(0);

    // The client is added only when one is set and the URL does not already contain sap-client, so
    // a client written into SoapURL takes precedence. A URL with no '?' gets '?sap-client='
    // followed by the client, and one that already has a query gets '&sap-client=' instead.
    if ((getLength(settings.getClient()) > 0) && (url.indexOf("sap-client") < 0) )
    {
      url.append(url.indexOf('?') > 0 ? '&' : '?');
      url.append("sap-client=");
      url.append(settings.getClient());
    }

    soap.setEndpoint(url.toString());

    // When a host or port is configured, they become the SOAP client's proxy and proxy
    // auto-detection is turned off.
    if ((getLength(settings.getHost()) > 0) || (getLength(settings.getPort()) > 0) )
    {
      soap.setProxyAutoDetect(0);
      soap.setProxyHost(settings.getHost());
      soap.setProxyPort(settings.getPort());
    }

    return retVal;
  }

  //-----------------------------------------------------------------------------------------------

  private int sendSoapRequest() throws EncodeException
  {
    int retVal = 0;

    try
    {
      // beginCall and endCall bracket the exchange; when timing is enabled, only the endCall part
      // is measured and logged with the request text.
      soap.beginCall();

      long startTime = 0;

      if (isTimingEnabled())
        startTime = getTimestamp();

      soap.endCall();

      if (isTimingEnabled())
      {
        long milliseconds = getTimestamp() - startTime;
        logTiming("Send SOAP request ", soap.getRequest(), milliseconds);
      }
    }
    catch (EncodeException e)
    {
      // Any EncodeException from the exchange is reported to onError and then thrown again with
      // the same code.
      int errorCode = e.getCode();
      IdocSegment b = new IdocSegment();

      // 173: report the SOAP fault code and string
      if (errorCode == 173)
      {
        b.setText(soap.getFaultCode());
        b.append(':');
        b.append(soap.getFaultString());
      }
      else
        b.setText(e.getMessage());

      this.onError(errorCode, b.toString());

      // A new exception replaces the caught one, so for code 173 the caller sees the fault text
      // instead of the original message.
      throw new EncodeException(e.getCode(), b.toString());
    }

    return retVal;
  }
}
