/*
 * Runs a JCo RFC server that takes calls from an SAP gateway and turns them into events for a
 * ServerListener. connect registers the gateway settings under a generated name with a shared
 * properties provider, then creates the JCoServer and attaches the TID handler, the error
 * listeners and a handler factory. Functions are registered on that factory after connect, and
 * setListening(true) starts the server. It then either returns while a worker thread polls, or
 * blocks the caller until listening ends. Each incoming call reaches handleFunctionCall, which
 * loads the call's tables into the inherited table state. It then splits IDoc tables into begin,
 * header, segment and end events, or dispatches a generic call, and finally reads the reply tables
 * back.
 */
package ObtaNia;

import com.sap.conn.jco.AbapClassException;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.ServerDataEventListener;
import com.sap.conn.jco.ext.ServerDataProvider;
import com.sap.conn.jco.server.DefaultServerHandlerFactory;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerCallType;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerContextInfo;
import com.sap.conn.jco.server.JCoServerErrorListener;
import com.sap.conn.jco.server.JCoServerExceptionListener;
import com.sap.conn.jco.server.JCoServerFactory;
import com.sap.conn.jco.server.JCoServerFunctionHandler;
import com.sap.conn.jco.server.JCoServerTIDHandler;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class SapServer extends BaseConnector implements ServerListener
{
 /**
  * When the window object also implements ServerListener it receives every forwarded event;
  * otherwise each event method below does nothing.
  */
 public SapServer (Object window, Object instance)
 {
  super (window, instance);
  if (window instanceof ServerListener)
   listener = (ServerListener) window;
 }
 /**
  * Suffix for generated server names, so that successive connects register distinct names with the
  * shared provider; it is incremented only after getServer succeeds, so a failed connect reuses
  * the number.
  */
 private static int serverCount = 0;
 /**
  * One provider is shared by all instances; the first connect registers it with the JCo
  * environment, and JCo asks it to resolve a server name into gateway properties.
  */
 public static ServerPropertiesProvider provider = new ServerPropertiesProvider();

 private ServerListener listener = null;
 /**
  * Every ServerListener method here only relays to the listener captured by the constructor, and
  * drops the event when there is none.
  */
 @Override
 public void reportError (int sapRC, String errorMsg)
  {
   if (listener != null)
    listener.reportError(sapRC, errorMsg);
  }  
 /**
  * allow is a one-element out parameter: the listener sets allow[0] to accept the transaction ID,
  * and it stays false otherwise, which TidHandler returns as a rejection.
  */
 public void checkTransaction (String tid, boolean[] allow)
  {
   if (listener != null)
    listener.checkTransaction(tid, allow);
  }  
 public void commitTransaction (String tid)
  {
   if (listener != null)
    listener.commitTransaction(tid);
  }
 public void confirmTransaction (String tid)
  {
   if (listener != null)
    listener.confirmTransaction(tid);
  }            
 public void dispatchCall (String funcName, String tid, String info)
  {
   if (listener != null)
    listener.dispatchCall(funcName, tid, info);
  }     
 public void rollbackTransaction (String tid)
  {
   if (listener != null)
    listener.rollbackTransaction(tid);
  }

 public void addIdocHeader(String line)
  {
   if (listener != null)
    listener.addIdocHeader(line);
  }
 public void addIdocSegment(String segLine)
  {
   if (listener != null)
    listener.addIdocSegment(segLine);
  }
 public void beginIdoc()
  {
   if (listener != null)
    listener.beginIdoc();  
  }    
 public void endIdoc()
  {
   if (listener != null)
    listener.endIdoc();  
  }

 /**
  * Both flags are volatile because the calling thread writes them while the listen loop, possibly
  * on a worker thread, reads them.
  */
 private volatile boolean listening = false;
 private volatile boolean interrupted = false;
 /**
  * Holds only functions added through registerFunction; the two IDoc functions registered by
  * setListening are not recorded here.
  */
 private Vector<FunctionRegistration> registeredHandlers = new Vector<FunctionRegistration> ();

 /**
  * Non-null from a successful connect until disconnect; isConnected, setListening, registerHandler
  * and both listen loops test it.
  */
 private volatile JCoServer server = null;
 private FunctionHandler functionHandler = null;
 private TidHandler tidHandler = null;
 private ErrorListener errorListener = null;
 private DefaultServerHandlerFactory.FunctionHandlerFactory handlerFactory = null;
 /**
  * When true, calls to the two IDoc inbound functions are split into IDoc events instead of being
  * dispatched as generic calls.
  */
 private boolean idocAsync = false;
 /**
  * Decides whether setListening returns at once, leaving a worker thread to poll, or blocks the
  * caller until listening ends; set through the UseWorkerThread property.
  */
 private boolean useWorkerThread = true;

 private String serverName = "";

 public boolean isIdocAsync ()
 {
  return idocAsync;
 }

 public void setIdocAsync (boolean isAsync)
 {
  idocAsync = isAsync;
 }

 public Vector getSegmentTables ()
 {
  return super.collectSegmentTables();
 }

 public Vector getControlTables ()
 {
  return super.collectControlTables();
 }

 public Vector getRegisteredHandlers ()
 {
  return registeredHandlers;
 }

 public boolean isListening ()
 {
  return listening;
 }

 @Override
 public boolean isConnected ()
 {
  return (server != null);
 }

 /**
  * Turning listening on requires a prior connect and clears any earlier interrupt; the flag change
  * is made under syncMutex so it cannot interleave with the worker's shutdown checks. Turning it
  * off lets whichever loop is running stop the server on its next pass.
  */
 public void setListening (boolean listen)
 {
  synchronized (syncMutex)
  {
   if (listen && server == null)
    throw new KeyDataException(807, "Not connected to SAP system.");

   listening = listen;
   if (listen)
    interrupted = false;
  }

  if (listening)
  {
   if (idocAsync)
   {
    // The IDoc functions are registered with add false, so they get the shared handler without
    // appearing in getRegisteredHandlers.
    registerHandler("IDOC_INBOUND_ASYNCHRONOUS", "", false);
    registerHandler("INBOUND_IDOC_PROCESS", "", false);
   }
   
   server.start();

   // In blocking mode the loop checks every 100 ms: interrupt() stops the server and throws 301, a
   // disconnect that clears server throws 801, and a normal switch to false stops the server after
   // the loop.
   if (useWorkerThread)
    startWorker();
   else
   {
    //wait until 'listening' is set to false
    while (listening)
    {
     if (interrupted)
     {
      server.stop();
      listening = false;
      throw new KeyDataException(301, "Interrupted.");
     }

     if (server == null)
     {
      listening = false;
      throw new KeyDataException(801, "Disconnected prematurely.");
     }

     super.pause(100);
    }
    server.stop();
   }
  }
 }
  
 /**
  * The thread is not kept anywhere, so it can only be ended through the listening, interrupted and
  * server fields that runListenLoop checks.
  */
 private void startWorker ()
  {
   Thread t = new Thread(new Runnable ()
    {
     public void run ()
     {
      runListenLoop();
     }     
    });
   t.start();
  } 

  private void runListenLoop ()
  {
   // Runs on the worker thread. Errors are reported through reportError rather than thrown, because
   // an exception here would never reach the caller of setListening.
   while (listening)
   {
    if (interrupted)
    {
     synchronized (syncMutex)
     {
      // Stopping the server and clearing listening happen under syncMutex together, so
      // setListening cannot see a half-finished shutdown.
      server.stop();
      listening = false;
      reportError(301, "Interrupted.");
     }
     return;
    }

    if (server == null)
    {
     synchronized (syncMutex)
     {
      listening = false;
      reportError(801, "Disconnected prematurely.");
     }
     return;
    }
    else
    {
     synchronized (syncMutex)
     {
      // Pauses between checks while holding syncMutex, the object passed to waitOn.
      SocketUtils.waitOn(syncMutex, 100);
     }
    }
   }
  
   // Reached when listening was cleared normally; the worker stops the server on its way out.
   if (server != null)
    server.stop();
  }

 @Override
 public void setConnectionType (int type)
 {
  // Changing the connection type while listening is refused; connect accepts only type 4 in any
  // case.
  if (listening) throw new KeyDataException(-1, "Listening must be set to false before changing this property.");
  super.setConnectionType(type);
 }

 /**
  * Only sets a flag; the running listen loop notices it within one polling pass, stops the server
  * and throws or reports code 301.
  */
 public void interrupt ()
 {
  interrupted = true;
 }

 /**
  * rfcName becomes the program ID, gateway the gateway host and partner the gateway service in the
  * registered properties. Each call uses a fresh name, so the third successful connect in the
  * process uses suffix 2.
  */
 public void connect (String rfcName, String gateway, String partner)
 {
  if (settings.getConnectionType() != 4)
   throw new KeyDataException(-1, "SapServer Java edition only supports ctJavaConnector.");
  
  // The shared provider is registered once per JVM; later connects reuse it.
  if (!Environment.isServerDataProviderRegistered())
   Environment.registerServerDataProvider(provider);

  try
  {
   super.applyServerSettings();
   serverName = "INERP_JCO_SERVER_NAME" + serverCount;
   provider.registerServer(serverName, gateway, partner, rfcName, repositoryDestination);
   // getServer resolves the name through the provider, so registerServer must come first; any JCo
   // failure here is rethrown as code 816.
   server = JCoServerFactory.getServer(serverName);
   serverCount++;
  }
  catch (JCoException e)
  {
   throw new KeyDataException(816, e.getMessage());
  }

  // The TID handler is attached only in transaction mode 1; it is created once and reused on later
  // connects.
  if (transactionMode == 1)
  {
   if (tidHandler == null)
   {
    tidHandler = new TidHandler();
    tidHandler.owner = this;
   }
   server.setTIDHandler(tidHandler);
  }

  // One ErrorListener object serves both the error and the exception notifications and is reused
  // across connects.
  if (errorListener == null)
   errorListener = new ErrorListener();

  server.addServerErrorListener(errorListener);
  server.addServerExceptionListener(errorListener);

  // The factory is kept for the object's lifetime, so handlers registered on it stay registered
  // when a later connect attaches it to a new server.
  if (handlerFactory == null)
   handlerFactory = new DefaultServerHandlerFactory.FunctionHandlerFactory();

  server.setCallHandlerFactory(handlerFactory);
 }

 /**
  * Table parameters are already mapped in handleFunctionCall, so this method and the reply, raise,
  * send and update methods below only report an error code: 802, or 815 for updateParameters.
  */
 public void receiveParameters (String sender, int row)
 {
  reportError(802, "The receive parameters have already been updated.");
 }

 public void replyParameters (String sender, String tid, int row)
 {
  reportError(802, "The reply parameters have already been updated.");
 }

 public void registerFunction (String functionType, String functionName)
 {
  registerHandler(functionType, functionName, true);
 }

 /**
  * Requires a connected server. All function types share one FunctionHandler, which routes every
  * call back to handleFunctionCall; add controls whether the registration is recorded in
  * registeredHandlers.
  */
 private void registerHandler (String functionType, String functionName, boolean add)
 {
  if (server == null)
   throw new KeyDataException(807, "Not connected to SAP system.");

  if (functionHandler == null)
  {
   functionHandler = new FunctionHandler();
   functionHandler.owner = this;
  }
  handlerFactory.registerHandler(functionType, functionHandler);

  if (add)
   registeredHandlers.add(new FunctionRegistration(functionType, functionName));
 }

 public void raiseException (String message)
 {
  reportError(802, "Cannot raise exception while using JCo.");
 }

 public void sendReply ()
 {
  reportError(802, "A reply has already been sent.");
 }

 public void updateParameters ()
 {
  reportError(815, "The paramaters have already been updated.");
 }

 /**
  * Any exception from stop is ignored; the server is then released and the field cleared so that
  * both listen loops see the disconnect. The name is removed from the provider before the base
  * class disconnects.
  */
 @Override
 public int disconnect ()
 {
  try
  {
   server.stop();
  }
  catch (Exception e) {}

  if (server != null)
   server.release();
  server = null;

  provider.unregisterServer(serverName);
  serverName = "";

  return super.disconnect();
 }

 /**
  * Runs once per incoming call on the thread JCo uses for it. A missing TID becomes empty, and
  * info is S for synchronous, T for background task, O for any other type and empty when the type
  * is unknown. Tables are loaded before the dispatch so the listener can read them, and reply
  * tables are read only after the handlers return.
  */
 public void handleFunctionCall (JCoServerContext serverCtx, JCoFunction function)
  {
   String funcName = function.getName();
   String tid = serverCtx.getTID();
   if (tid == null) tid = "";
   JCoServerCallType serverType = serverCtx.getCallType();
   String info = null;
   if (serverType == null)
    info = "";
   else if (serverType == JCoServerCallType.SYNCHRONOUS)
    info = "S";
   else if (serverType == JCoServerCallType.BACKGROUND_TASK)
    info = "T";
   else
    info = "O";

   //set receive tables
   ParameterMapper.setReceiveTables(function, this);

   //correct each table parameter
   ParameterMapper.adjustTableParameters(function, this);
           
   // IDoc splitting applies only in async IDoc mode; otherwise even these function names go to
   // dispatchCall.
   if (idocAsync && funcName.equals("IDOC_INBOUND_ASYNCHRONOUS"))
    handleAsyncIdocs();
   else if (idocAsync && funcName.equals("INBOUND_IDOC_PROCESS"))
    handleIdocs();
   else
    dispatchCall(funcName, tid, info);

   //read reply tables
   ParameterMapper.readReplyTables(function, this);
  }

  /**
   * Bridges JCo transaction callbacks to the owner; without an owner checkTID rejects every TID
   * and the other callbacks do nothing.
   */
  class TidHandler implements JCoServerTIDHandler
   {
    public SapServer owner = null;
    public boolean checkTID (JCoServerContext ctx, String tid)
     {
      if (owner != null)
      {
       boolean[] allow = {false};
       owner.checkTransaction(tid, allow);
       return allow[0];
      }
      else
       return false;
     }
    public void confirmTID (JCoServerContext ctx, String tid)
     {
      if (owner != null) owner.confirmTransaction(tid);
     }
    public void commit (JCoServerContext ctx, String tid)
     {
      if (owner != null) owner.commitTransaction(tid);
     }
    public void rollback (JCoServerContext ctx, String tid)
     {
      if (owner != null) owner.rollbackTransaction(tid);
     }
   }

  /**
   * Turns each JCo error or exception notification into a KeyDataException with code 816 and the
   * original message, thrown on the thread that delivers the notification.
   */
  class ErrorListener implements JCoServerErrorListener, JCoServerExceptionListener
   {
    public void serverErrorOccurred (JCoServer server, String connectionId, JCoServerContextInfo ctx, Error error)
     {
      throw new KeyDataException(816, error.getMessage());
     }
    
    public void serverExceptionOccurred (JCoServer server, String connectionId, JCoServerContextInfo ctx, Exception error)
     {
      throw new KeyDataException(816, error.getMessage());
     }
   }

   /**
    * Forwards every request to its owner's handleFunctionCall; with no owner the request is left
    * untouched.
    */
   class FunctionHandler implements JCoServerFunctionHandler
    {
     public SapServer owner = null;
     public void handleRequest (JCoServerContext serverCtx, JCoFunction function) throws AbapException, AbapClassException
      {
       if (owner != null) owner.handleFunctionCall(serverCtx, function);
      }
    }
  
   /**
    * UseWorkerThread is handled here: a get returns "True" or "False", a set stores the parsed
    * boolean and returns empty. All other properties go to the base class.
    */
   @Override
   protected String processConfig (PropertyRequest request)
   { 
    if (request.matches("UseWorkerThread"))
    {
     if (request.isGet()) return useWorkerThread ? "True" : "False";
     useWorkerThread = request.getBoolValue();
     return "";
    }
    else
     return super.processConfig(request);
   }
  
   /**
    * The map is static, so every provider instance shares one name table; getServerProperties
    * returns null for unknown names, and supportsEvents returning false means the event listener
    * passed in is ignored.
    */
   static class ServerPropertiesProvider implements ServerDataProvider
   {
    private static Hashtable<String, Properties> propertiesByName = new Hashtable<String, Properties>();
    public void registerServer(String name, String gwHost, String gwServ,
                               String progId, String repositoryDestination)
    {
     Properties connectProperties = new Properties();
     connectProperties.setProperty("jco.server.gwhost", gwHost);
     connectProperties.setProperty("jco.server.gwserv", gwServ);
     connectProperties.setProperty("jco.server.progid", progId);
     connectProperties.setProperty("jco.server.repository_destination", repositoryDestination);
     // Every registered server gets a connection count of 2.
     connectProperties.setProperty("jco.server.connection_count", "2");
     propertiesByName.put(name, connectProperties);
    }
    public void unregisterServer(String name)
    {
     if (propertiesByName.containsKey(name))
      propertiesByName.remove(name);
    }
    public Properties getServerProperties(String name)
    {
     if (propertiesByName.containsKey(name))
      return propertiesByName.get(name);
     else
      return null;
    }
    public boolean supportsEvents()
    {
     return false;
    }
    public void setServerDataEventListener(ServerDataEventListener listener)
    { }
   }
   
   /**
    * Finds the control and data tables, then for each control row fires beginIdoc, the row's raw
    * bytes as header text, each data row whose DOCNUM equals the control row's as a formatted
    * segment, and endIdoc. The data table is scanned in full for each control row, so 3 control
    * rows and 50 data rows mean 150 row checks.
    */
   private void handleAsyncIdocs ()
    {
     int controlTI = -1;
     int dataTI = -1;

     for (int i = 0; i < getTableCount(); i++)
     {
      selectTable(i);
      if (getTableName().equals("IDOC_CONTROL_REC_40"))
      {
       controlTI = i;
       break;
      }
     }
                     
     // The name check passes only when the break left the matching table selected; with no match
     // the last table examined stays selected and the call throws 802.
     if (!getTableName().equals("IDOC_CONTROL_REC_40"))
      throw new KeyDataException(802, "Can't get table parameter 'IDOC_CONTROL_REC_40'.");

     for (int i = 0; i < getTableCount(); i++)
     {
      selectTable(i);
      if (getTableName().equals("IDOC_DATA_REC_40"))
      {
       dataTI = i;
       break;
      }
     }

     if (!getTableName().equals("IDOC_DATA_REC_40"))
      throw new KeyDataException(802, "Can't get table parameter 'IDOC_DATA_REC_40'.");

     selectTable(controlTI);
     int controlCount = getRowCount();
     for (int c = 0; c < controlCount; c++)
     {
      // The control table must be reselected on each pass because the inner loop leaves the data
      // table selected.
      selectTable(controlTI);
      selectRow(c);

      //fire begin idoc
      beginIdoc();

      //get docnum
      String docNumVal = null;
      for (int i = 0; i < getColumns().size(); i++)
      {
       ColumnValue colVal = (ColumnValue)getColumns().get(i);
       if (colVal.getName().equals("DOCNUM"))
       {
        docNumVal = colVal.getValue();
        break;
       }
      }

      //fire table 1 (control header)
      addIdocHeader(ByteUtils.toText(getRowBytes()));
      
      //fire matching table 2 lines
      selectTable(dataTI);

      for (int d = 0; d < getRowCount(); d++)
      {
       selectRow(d);

       String compareDocNum = null;
       for (int i = 0; i < getColumns().size(); i++)
       {
        ColumnValue colVal = (ColumnValue)getColumns().get(i);
        if (colVal.getName().equals("DOCNUM"))
        {
         compareDocNum = colVal.getValue();
         break;
        }
       }

       // A data row is emitted only when both DOCNUM values are present and equal; rows lacking
       // the column are skipped.
       if (compareDocNum != null && docNumVal != null && docNumVal.equals(compareDocNum))
        addIdocSegment(NumberFormatter.format(ByteUtils.toText(getRowBytes())));
      }
      
      //fire end idoc
      endIdoc();
     }         
    }

   /**
    * Groups data rows under control rows exactly as handleAsyncIdocs does, with the same
    * table-name checks, but builds the header and segments from named columns into IdocSegment
    * text rather than raw row bytes.
    */
   private void handleIdocs ()
    {
     int controlTI = -1;
     int dataTI = -1;

     for (int i = 0; i < getTableCount(); i++)
     {
      selectTable(i);
      if (getTableName().equals("IDOC_CONTROL"))
      {
       controlTI = i;
       break;
      }
     }
                     
     if (!getTableName().equals("IDOC_CONTROL"))
      throw new KeyDataException(802, "Can't get table parameter 'IDOC_CONTROL'.");

     for (int i = 0; i < getTableCount(); i++)
     {
      selectTable(i);
      if (getTableName().equals("IDOC_DATA"))
      {
       dataTI = i;
       break;
      }
     }

     if (!getTableName().equals("IDOC_DATA"))
      throw new KeyDataException(802, "Can't get table parameter 'IDOC_DATA'.");

     selectTable(controlTI);
     int controlCount = getRowCount();

     for (int c = 0; c < controlCount; c++)
     {
      selectTable(controlTI);
      selectRow(c);

      //fire begin idoc
      beginIdoc();

      //get docnum
      String docNumVal = null;
      for (int i = 0; i < getColumns().size(); i++)
      {
       ColumnValue colVal = (ColumnValue)getColumns().get(i);
       if (colVal.getName().equals("DOCNUM"))
       {
        docNumVal = colVal.getValue();
        break;
       }
      }

      // One IdocSegment is reused: it holds the control record for the header, then is cleared
      // before each segment is written into it.
      IdocSegment idocSeg = new IdocSegment();

      //set edi_dc40 line
      fillIdocControl(idocSeg);

      //fire table 1 (control header)
      addIdocHeader(idocSeg.getText());
            
      //fire matching table 2 lines
      selectTable(dataTI);
      for (int d = 0; d < getRowCount(); d++)
      {
       selectRow(d);

       String compareDocNum = null;
       for (int i = 0; i < getColumns().size(); i++)
       {
        ColumnValue colVal = (ColumnValue)getColumns().get(i);
        if (colVal.getName().equals("DOCNUM"))
        {
         compareDocNum = colVal.getValue();
         break;
        }
       }

       if (compareDocNum != null && docNumVal != null && docNumVal.equals(compareDocNum))
       {
        idocSeg.clear();
        fillIdocSegmentFields(idocSeg);
        addIdocSegment(NumberFormatter.format(idocSeg.getText()));
       }
      }

      //fire end idoc
      endIdoc();
     }         
    }

   /**
    * Copies each recognised column of the current control row into a CounterSet by name;
    * unrecognised columns are ignored and absent ones leave that field unset.
    * writeControlRecordFields then lays the record out into idocSeg.
    */
   private void fillIdocControl (IdocSegment idocSeg)
    {
     CounterSet controlRecord = new CounterSet();
     for (int i = 0; i < getColumns().size(); i++)
     {
      ColumnValue colVal = (ColumnValue)getColumns().get(i);
      if (colVal.getName().equals("TABNAM"))
       controlRecord.setTabnam(colVal.getValue());
      else if (colVal.getName().equals("MANDT"))
       controlRecord.setMandt(colVal.getValue());
      else if (colVal.getName().equals("DOCNUM"))
       controlRecord.setDocnum(colVal.getValue());
      else if (colVal.getName().equals("DOCREL"))
       controlRecord.setDocrel(colVal.getValue());
      else if (colVal.getName().equals("STATUS"))
       controlRecord.setStatus(colVal.getValue());
      else if (colVal.getName().equals("DIRECT"))
       controlRecord.setDirect(colVal.getValue());
      else if (colVal.getName().equals("OUTMOD"))
       controlRecord.setOutmod(colVal.getValue());
      else if (colVal.getName().equals("EXPRSS"))
       controlRecord.setExprss(colVal.getValue());
      else if (colVal.getName().equals("TEST"))
       controlRecord.setTest(colVal.getValue());
      else if (colVal.getName().equals("IDOCTYP"))
       controlRecord.setIdoctyp(colVal.getValue());
      else if (colVal.getName().equals("CIMTYP"))
       controlRecord.setCimtyp(colVal.getValue());
      else if (colVal.getName().equals("MESTYP"))
       controlRecord.setMestyp(colVal.getValue());
      else if (colVal.getName().equals("MESCOD"))
       controlRecord.setMescod(colVal.getValue());
      else if (colVal.getName().equals("MESFCT"))
       controlRecord.setMesfct(colVal.getValue());
      else if (colVal.getName().equals("STD"))
       controlRecord.setStd(colVal.getValue());
      else if (colVal.getName().equals("STDVRS"))
       controlRecord.setStdvrs(colVal.getValue());
      else if (colVal.getName().equals("STDMES"))
       controlRecord.setStdmes(colVal.getValue());
      else if (colVal.getName().equals("SNDPOR"))
       controlRecord.setSndpor(colVal.getValue());
      else if (colVal.getName().equals("SNDPRT"))
       controlRecord.setSndprt(colVal.getValue());
      else if (colVal.getName().equals("SNDPFC"))
       controlRecord.setSndpfc(colVal.getValue());
      else if (colVal.getName().equals("SNDPRN"))
       controlRecord.setSndprn(colVal.getValue());
      else if (colVal.getName().equals("SNDSAD"))
       controlRecord.setSndsad(colVal.getValue());
      else if (colVal.getName().equals("SNDLAD"))
       controlRecord.setSndlad(colVal.getValue());
      else if (colVal.getName().equals("RCVPOR"))
       controlRecord.setRcvpor(colVal.getValue());
      else if (colVal.getName().equals("RCVPRT"))
       controlRecord.setRcvprt(colVal.getValue());
      else if (colVal.getName().equals("RCVPFC"))
       controlRecord.setRcvpfc(colVal.getValue());
      else if (colVal.getName().equals("RCVPRN"))
       controlRecord.setRcvprn(colVal.getValue());
      else if (colVal.getName().equals("RCVSAD"))
       controlRecord.setRcvsad(colVal.getValue());
      else if (colVal.getName().equals("RCVLAD"))
       controlRecord.setRcvlad(colVal.getValue());
      else if (colVal.getName().equals("CREDAT"))
       controlRecord.setCredat(colVal.getValue());
      else if (colVal.getName().equals("CRETIM"))
       controlRecord.setCretim(colVal.getValue());
      else if (colVal.getName().equals("REFINT"))
       controlRecord.setRefint(colVal.getValue());
      else if (colVal.getName().equals("REFGRP"))
       controlRecord.setRefgrp(colVal.getValue());
      else if (colVal.getName().equals("REFMES"))
       controlRecord.setRefmes(colVal.getValue());
      else if (colVal.getName().equals("ARCKEY"))
       controlRecord.setArckey(colVal.getValue());
      else if (colVal.getName().equals("SERIAL"))
       controlRecord.setSerial(colVal.getValue());
     }
     IdocSender.writeControlRecordFields(controlRecord, idocSeg);
   }

   /**
    * Writes the segment fields in this fixed order with widths adding up to 30+3+16+6+6+2+1000 =
    * 1063.
    */
   private void fillIdocSegmentFields (IdocSegment idocSeg)
    {
     copyField(idocSeg, "SEGNAM", 30);
     copyField(idocSeg, "MANDT", 3);
     copyField(idocSeg, "DOCNUM", 16);
     copyField(idocSeg, "SEGNUM", 6);
     copyField(idocSeg, "PSGNUM", 6);
     copyField(idocSeg, "HLEVEL", 2);
     copyField(idocSeg, "SDATA", 1000);
    }

   /**
    * Looks up column nm in the current row and writes its value with the given length; when the
    * column is absent an empty value is written with that length, so every field is still written
    * in order.
    */
   private void copyField(IdocSegment idocSeg, String nm, int length)
    {
     boolean hit = false;
     for (int i = 0; i < getColumns().size(); i++)
     {
      ColumnValue colVal = (ColumnValue)getColumns().get(i);
      if (colVal.getName().equals(nm))
      {
       IdocSender.writePadded(colVal.getValue(), length, idocSeg);
       hit = true;
       break;
      }
     }
     if (!hit) IdocSender.writePadded("", length, idocSeg);
    }
}
