package ObtaNia;

import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads rows from SAP tables.
 *
 */
public class SapTableReader extends ActionBase
   implements Action, RowReceiver
{
   /**
    * Shared by every reader instance. Maps the query's _hashcode to the connection's _hashcode,
    * and the entry is dropped once the final page has been read.
    */
   private static       Hashtable    connectionGuids = new Hashtable();
   private ActionContext    context;
   private String initialValueMode = "";
   private String langCodeFormat = "SAP";
   private String logFile = "";
   private int verbosity = 1;
   /**
    * A value of -1 or 0 means no row limit. The paging checks treat only positive values as
    * limits.
    */
   private int           rowLimit = 1000;
   private int           rowIndex = 0;
   private int           startOffset = 0;
   /**
    * After open() has run, this holds the number of rows requested per call.
    */
   private int           pageSize = 100000;
   /**
    * Position of the next row within the current page, starting at 1. readRow advances it after
    * each row.
    */
   private int           pageRow = 1;
   private boolean       countOnly = false;
   private ColumnMeta[]      columnRows = null;
   private Vector<ColumnInfo>    columns = new Vector();
   private Vector        rowValues = new Vector();
   private ColumnMeta        connection = null;
   private ColumnMeta        cursor = null;
   private int tzHours = 0;
   private int tzMinutes = 0;

   /**
    * Returns a description of this operation.
    */
   public String describe()
   {
      StringBuffer buffer = new StringBuffer();
 
      // start the node
      buffer.append("<rsb:info                     desc='Reads rows using the RFC_READ_TABLES.'>");
      buffer.append("<input name='table'           desc='The name of the table.' />");
      buffer.append("<input name='*'               desc='Inputs may vary for various operations.' />");
      buffer.append("<output name='id'             desc='Id of the returned row.' />");
      buffer.append("<output name='*'              desc='Rows may be returned with many values.' />");
      buffer.append("</rsb:info>");

      return buffer.toString();
   }

   /**
    * Called to start a SELECT operation. A cursor must be set up that can
    * be browsed further as rows are requested.
    * 
    * @param context The request context.
    */
   public void open( ActionContext context )
      throws EvaluationException
   {
      this.context = context;

      ColumnMeta   params = context.createItem();

      // copy the operation's attributes into the parameters
      StringUtils.copyAttributes(context.getOperation(), params, false);
      RequestSettings.apply(context, params);
      // set the domain from the table input
      params.setValue("domain", context.getAttribute("table"));

      // get the language service
      LanguageService      service = (LanguageService)context.getService("language.service");
      ColumnMeta   queryParams = service.getConfig("_query");
      connection = service.getConfig("_connection");

      // Set Logging-related variables
      logFile = connection.getValue("logfile");
      if (!StringUtils.isNullOrEmpty(connection.getValue("verbosity"))) 
      {
        verbosity = StringUtils.toInt(connection.getValue("verbosity"), 1);
      }
      
      initialValueMode = connection.getValue("InitialValueMode");
      if (!StringUtils.isNullOrEmpty(initialValueMode))
        {
          initialValueMode = initialValueMode.toLowerCase();
        }
      
      if (!StringUtils.isNullOrEmpty(connection.getValue("LangCodeFormat")))
        {
          langCodeFormat = connection.getValue("LangCodeFormat");  
          langCodeFormat = langCodeFormat.toUpperCase().replace(" ", "");
        }
      
      // get the optional parameters
      if (!StringUtils.isNullOrEmpty(connection.getValue("Pagesize")))
      {
         int    parsedSize = StringUtils.parseInt(connection.getValue("Pagesize"));

         // A non-positive Pagesize is used as given only with the default RFC_READ_TABLE function.
         // Any other read function gets 0, which means no paging.
         if (parsedSize > 0)
         {
            pageSize = parsedSize;
         }
         else if (StringUtils.isNullOrEmpty(connection.getValue("ReadTableFunction")) ||
                  connection.getValue("ReadTableFunction").toLowerCase().equals("rfc_read_table"))
         {
            pageSize = parsedSize;
         }
         else
         {
            pageSize = 0;
         }
      }
      if ((!StringUtils.isNullOrEmpty(connection.getValue("ConnectionType"))) && (connection.getValue("ConnectionType").toLowerCase().equals("soap")))
      {
        // cap the page size for SOAP connections
        if (pageSize > 5000)
        {
           // SOAP connections never request more than 5000 rows per page, whatever Pagesize says.
           pageSize = 5000;
        }
      }

      // set up the offset
      if (!StringUtils.isNullOrEmpty(queryParams.getValue("Offset")))
      {
         startOffset = StringUtils.parseInt(queryParams.getValue("Offset"));
         rowIndex = startOffset;
      }

      if ((context.getAttribute("rows@next") != null) && (!context.getAttribute("rows@next").equals("")))
      {
         // A rows@next attribute carries over the index from the previous page and takes the place
         // of Offset as the starting row.
         rowIndex = StringUtils.parseInt(context.getAttribute("rows@next"));
      }

      params.setValue("RowIndex", rowIndex + "");

      // check to see if we can use the query cache
      if (!StringUtils.isNullOrEmpty(RequestSettings.getCacheLimit(context)) && StringUtils.isNullOrEmpty(connection.getValue("QueryCache")))
      {
         // When QueryCache is empty, a positive cache limit becomes the row limit. Zero or a
         // negative value means unlimited (-1).
         if (StringUtils.parseInt(RequestSettings.getCacheLimit(context)) > 0)
         {
            rowLimit = StringUtils.parseInt(RequestSettings.getCacheLimit(context));
         }
         else
         {
            rowLimit = -1;
         }
      }
      // otherwise no limit when the query cache is set
      else if (!StringUtils.isNullOrEmpty(connection.getValue("QueryCache")))
      {
         rowLimit = -1;
      }

      // an explicit limit takes precedence
      if (!StringUtils.isNullOrEmpty(queryParams.getValue("Limit")))
      {
         rowLimit = StringUtils.parseInt(queryParams.getValue("Limit"));
      }

      // check whether only a count is requested
      countOnly = StringUtils.toBoolean(queryParams.getValue("SAPCount"), false);
      // Only non-RFC_READ_TABLE functions use the count-only path. With RFC_READ_TABLE the
      // SAPCount flag is cleared and a normal read is done.
      if (countOnly && (!RequestSettings.getReadTableFunction(context).equals("RFC_READ_TABLE")))
      {
         params.setValue("RowCount", "-1");
         rowIndex = 1;
         rowLimit = 1;
      }
      else
      {
         countOnly = false;

         // get the page size properly
         if (((rowLimit + startOffset) < (rowIndex + pageSize) && (rowLimit > 0)) ||
              (rowLimit > 0) && (pageSize <= 0))
         {
            pageSize = rowLimit - (rowIndex - startOffset);
         }

         params.setValue("RowCount", pageSize + "");
      }

      // make sure the columns are formed correctly and get them as needed
      String      selectList = queryParams.getValue("SelectColumns");
      Vector      selected = new Vector();
      String[]    parts = selectList.split(",");

      // parse the columns
      for (int idx = 0; idx < parts.length; idx++)
      {
         parts[idx] = parts[idx].trim();

         // A "*" anywhere in the list overrides the named columns. An empty selection means every
         // column is kept.
         if (parts[idx].equals("*"))
         {
            selected = new Vector();
            break;
         }
         else
         {
            selected.add(parts[idx].toUpperCase());
         }
      }

      // get information about the columns
      ColumnMeta   tableParams = context.createItem();

      tableParams.setValue(MetadataConnection.CONNECTION_PROPERTY, connection.getValue(MetadataConnection.CONNECTION_PROPERTY));
      tableParams.setValue("query:table", queryParams.getValue("Table"));
      columnRows = context.query(new GetColumnsOperation(),
                                                               tableParams);

      // set up the columns
      rowValues = new Vector( columnRows.length + 1 );
      Vector    selectedMeta = new Vector();
      Hashtable    lengths = new Hashtable();
      int                  totalBytes = 0;
      String               columnList = "";

      for (int idx = 0; idx < columnRows.length; idx++)
      {
         String      columnName = columnRows[idx].getValue("ColumnName").toUpperCase();

         // if we are not looking for any or we are looking for this
         // column, then add it
         if ((selected.size() <= 0) || (selected.contains(columnName)))
         {
            // get the data type for the column
            String      dataType = columnRows[idx].getValue("DataType").toUpperCase();
            String      dataTypeExt = columnRows[idx].getValue("other:datatype");
   
            if (!StringUtils.isNullOrEmpty(dataTypeExt))
            {
               dataTypeExt = dataTypeExt.toUpperCase();
            }
   
            // keep columns with properties for expanding their names later
            String      properties = columnRows[idx].getValue("Properties");
            String      key = columnName;
   
            // Columns that have Properties are requested under that name rather than the column
            // name. They are kept so the explicit list can be expanded the same way.
            if ((properties != null) && (!properties.equals("")))
            {
               selectedMeta.add(columnRows[idx]);
               key = properties;
            }
   
            ColumnInfo   column = new ColumnInfo();
   
            column.columnName = columnName;
            column.properties = properties;
            column.dataType = dataType;
   
            if (!StringUtils.isNullOrEmpty(dataTypeExt))
            {
               column.dataTypeExt = dataTypeExt;
            }
   
            // get the initial value for the column for later checking
            // and the length of it, for full verification
            String      initialValue = "";
               
            // Metadata comes in two shapes. One has separate other:leng fields; the other is a
            // comma-separated "other" string with the length at position 1 and the quoted initial
            // value at position 2.
            if (!StringUtils.isNullOrEmpty(columnRows[idx].getValue("other:leng")))
            {
               int outputLength = StringUtils.parseInt(columnRows[idx].getValue("other:outputlen"));
               if (StringUtils.isNullOrEmpty(connection.getValue("ReadTableFunction")) ||
                       connection.getValue("ReadTableFunction").toLowerCase().equals("rfc_read_table"))
               {
                  // RFC_READ_TABLE uses the internal length. Other read functions use the output
                  // length, and the 512-byte check is based on this.
                  column.length = StringUtils.parseInt(columnRows[idx].getValue("other:leng"));
               }
               else
               {
                  column.length = outputLength;
               }
               initialValue = columnRows[idx].getValue("other:initialvalue");
            }
            else if (!StringUtils.isNullOrEmpty(columnRows[idx].getValue("other")))
            {
               String[]   otherParts = StringUtils.split(columnRows[idx].getValue("other"), ",");
   
               // get the initial value, if it is not a blank ...
               if (otherParts.length >= 3)
               {
                  initialValue = otherParts[2];
   
                  // Strips the surrounding quote characters.
                  if (initialValue.length() > 2)
                  {
                     initialValue = initialValue.substring(1, initialValue.length() - 1);
                  }
   
                  // A value ending in "..." is shorthand for a fill character. It is expanded to
                  // that character repeated across the column length, so "'0...'" with length 3
                  // becomes "000".
                  if (initialValue.endsWith("..."))
                  {
                     char   filler = initialValue.charAt(0);
                     initialValue = "";
                     int      count = Integer.parseInt(otherParts[1]);
   
                     for (int j = 0; j < count; j++)
                     {
                        initialValue += filler;
                     }
                  }
               }
   
               column.length = StringUtils.parseInt(otherParts[1]);
            }
   
            if ((initialValue != null) && (!initialValue.equals("")))
            {
               column.initialValue = initialValue;
            }
   
            // add it into the list
            columns.add(column);
   
            if (columnList.length() > 0)
            {
               columnList += ",";
            }
   
            columnList += key;
   
            // add in the length of the column requested
            lengths.put(columnRows[idx].getValue("ColumnName"), column.length);
            totalBytes += column.length;
         }
      }

      // form the column list to request
      String   cols;

      if (selected.size() <= 0)
      {
         cols = columnList;
      }
      else if (selectList.toUpperCase().contains("COUNT(") && (selectList.indexOf(",") == -1))
      {
         cols = "*";
      }
      else
      {
         // For an explicit selection, only the selected columns count toward the byte total.
         totalBytes = 0;
         cols = "";
      
         // form the column list from the selected columns
         for (int idx = 0; idx < selected.size(); idx++)
         {
            String   selName = (String)selected.elementAt(idx);
            String   upperName = selName.toUpperCase();
            
            if (!selName.startsWith("COUNT("))
            {
               // add in the length of the field
               if (lengths.containsKey(upperName))
               {
                  totalBytes += ((Integer)lengths.get(upperName)).intValue();
               }
                  
               // expand the name
               for (int j = 0; j < selectedMeta.size(); j++)
               {
                  ColumnMeta   colRow = (ColumnMeta)selectedMeta.elementAt(j);
      
                  if (colRow.getValue("ColumnName").toUpperCase().equals(upperName))
                  {
                     upperName = colRow.getValue("Properties").toUpperCase();
                  }
               }
         
               // form it up
               if (cols.length() > 0)
               {
                  cols += ",";
               }
         
               cols += upperName;
            }
         }
      }

      // RFC_READ_TABLE returns at most 512 bytes per row
      if ((totalBytes > 512) && (RequestSettings.getReadTableFunction(context).equals("RFC_READ_TABLE")))
      {
         throw ErrorFactory.create("RFC Get Table",
                                "You have selected to return {0} bytes worth of data per row. However, SAP only allows 512 bytes to be returned. Select fewer columns to avoid this error. If you need to select more than 512 bytes of data, you can install the Z_CUSTOM_READ_TABLE function to SAP and update the connection to refer to it.",
                                new Object[] { totalBytes });
      }

      // apply the rest of the params
      params.setValue("Cols", cols);
      if ((!StringUtils.isNullOrEmpty(connection.getValue("UseRawFilter"))) && (StringUtils.toBoolean(connection.getValue("UseRawFilter"), false)))
      {
        params.setValue("Query", queryParams.getValue("SAPRawFilter"));
      }
      else
      {
        params.setValue("Query", queryParams.getValue("SAPCriteria"));
      }
      
      // The first connection recorded for a query hash is kept. Later opens with the same hash do
      // not replace it.
      if (!connectionGuids.containsKey(queryParams.getValue("_hashcode")))
      {
        connectionGuids.put(queryParams.getValue("_hashcode"), connection.getValue("_hashcode"));
      }
      params.setValue("ConnectionGuid", (String)connectionGuids.get(queryParams.getValue("_hashcode")));

      // get the time zone offset difference
      GregorianCalendar calendar = new GregorianCalendar();
      
      // Uses only the raw offset, so daylight saving is ignored. Dividing both parts separately
      // keeps the sign: -5:30 gives hours -5 and minutes -30.
      tzHours = (calendar.getTimeZone().getRawOffset() / 1000 / 60 / 60);
      tzMinutes = (calendar.getTimeZone().getRawOffset() / 1000 / 60) % 60;

      // make the connection or just count the rows
      if (!countOnly)
      {
         // create the cursor
         cursor = this.context.createCursor();
         cursor.setCursorMode(true);
         
         // issue the read row command
         context.execute(new ReadRowsOperation(),
                                               params, this);
         // Once a page reaches the end of a row limit, the read is finished here and the shared
         // GUID entry is removed; a read without a limit goes on while its pages are full.
         if ((rowLimit > 0) && (rowIndex + pageRow >= rowLimit + startOffset))
         {
            // finish the read once the last page is reached
            context.execute(new FinishReadOperation(),
               params, this);
            connectionGuids.remove(queryParams.getValue("_hashcode"));
         }
      }
      else
      {
         context.execute(new CountRowsOperation(),
                                               params, this);         
      }
   }

   /**
    * Called for each row returned.
    */
   @Override
   public void readRow( ColumnMeta row )
      throws EvaluationException
   {
      if (countOnly)
      {
         context.setOutput("count", row.getValue("Count"));
         context.pushRow();
      }
      else
      {
         StringBuilder logBuilder = new StringBuilder();
   
         Vector values = row.getValues();
   
         // reorder the columns by their positions in the result if needed
         if (columns.size() > 1)
         {
            ColumnInfo   col1 = columns.elementAt(0);
            ColumnInfo   col2 = columns.elementAt(1);
   
            // Both leading indexes still being 0 means the positions have not yet been mapped from
            // the first returned row. The mapping is done once, and later rows reuse it.
            if ((col1.index == 0) && (col2.index == 0))
            {
               Vector                  reordered = new Vector();
               HashMap                 map = new HashMap();
               HashMap                 cells = row.getColumnMap();
               Enumeration             enumeration = StringUtils.keys(cells);
   
               while (enumeration.hasMoreElements())
               {
                  String   key = (String)enumeration.nextElement();
                  // A key containing '/' is a properties-style name and is matched against
                  // properties instead of columnName.
                  boolean  isRawName = key.indexOf('/') != -1;
                  int      position = Integer.parseInt(cells.get(key) + "");
   
                  for (int idx = 0; idx < columns.size(); idx++)
                  {
                     ColumnInfo  match = columns.elementAt(idx);
   
                     if ((!isRawName && key.equals(match.columnName)) ||
                         (isRawName && key.equals(match.properties)))
                     {
                        match.index = position;
                        map.put(match.columnName.toLowerCase(), reordered.size());
                        reordered.add(match);
                        // Each matched column is removed from the list, so no column can be
                        // claimed twice. Columns that never match are dropped from the output.
                        columns.removeElementAt(idx);
                        idx--;
                        break;
                     }
                  }
               }
   
               // set the reorder
               columns = reordered;
               // The cursor's column map also places rows@next after the data columns, matching
               // the extra value added to each row.
               map.put("rows@next", reordered.size());
               cursor.setColumnMap(map);
               columns = reordered;
            }
         }
         else if ((columns.size() <= 1) && (cursor.getColumnMap().size() != columns.size() + 1))
         {
            HashMap                 map = new HashMap();
      
            // A COUNT(*) reads no columns: its rows carry only rows@next.
            if (columns.size() == 1)
               map.put(columns.elementAt(0).columnName.toLowerCase(), 0);
            map.put("rows@next", columns.size());
            cursor.setColumnMap(map);
         }
   
         // parse the columns to read
         rowValues = new Vector( rowValues.size() );
   
         for (int i = 0; i < columns.size(); i++)
         {
            ColumnInfo   column = columns.elementAt(i);
            String                  value = "";
            String               converted;
   
            // get the data
            value = (String)values.get(column.index);
   
            // return null for values equal to the column's initial value when that option is selected
            if ((column.initialValue != null) && (connection != null) && (StringUtils.isNullOrEmpty(initialValueMode) || (initialValueMode.equals("null"))))
            {
               // When the initial value contains a space, only an exact untrimmed match is treated
               // as initial. Without a space, the comparison uses the trimmed value.
               if (column.initialValue.indexOf(' ') > -1)
               {
                  // an initial value with spaces in it must match exactly
                  if (column.initialValue.equals(value))
                  {
                     rowValues.add(null);
                     continue;
                  }
               }
               else
               {
                  // no spaces, we can match after a trim
                  if (column.initialValue.equals(value.trim()))
                  {
                     rowValues.add(null);
                     continue;
                  }
               }
            }
   
            // process the result according to the data type
            value = value.trim();
            if (column.dataType.equals("STRING"))
            {
               // This assumes dataTypeExt was set for STRING columns, since it is dereferenced
               // without a check.
               if (column.dataTypeExt.equals("LANG"))
               {
                  if (langCodeFormat.equals("ISO639") || langCodeFormat.equals("ISO639-1"))
                  {
                     if (!StringUtils.isNullOrEmpty(value))
                     {
                        // Only single-character SAP language codes are mapped. Longer values and
                        // codes not in the table pass through unchanged.
                        if (value.length() == 1)
                        {
                           char   initial = value.charAt(0);
               
                           for (int j = 0; j < sapLanguageCodes.length; j++)
                           {
                              if (sapLanguageCodes[j] == initial)
                              {
                                 value = isoLanguageCodes[j];
                                 break;
                              }
                           }
                        }
                     }
                  }
               }
            }
            else if (column.dataType.equals("DOUBLE") || column.dataType.equals("INTEGER") ||
                     column.dataType.equals("INT") || column.dataType.equals("DECIMAL"))
            {
              value = formatNumber(value);
            }
            else if (isDateTimeValue(value))
            {
               // time and date operations
               if (column.dataType.equals("DATE"))
               {
                  // DATE values need at least 8 characters and TIME values at least 6. Shorter
                  // values fall through unchanged.
                  if (value.length() >= 8)
                  {
                     converted = formatDate(value, tzHours, tzMinutes);
                     
                     // return null, if the string was not converted
                     if (converted == null)
                     {
                        rowValues.add(converted);
                        continue;
                     }
                     if (!StringUtils.isNullOrEmpty(logFile))
                     {
                       if (verbosity > 4)
                       {
                         if (logBuilder.length() > 0)
                         {
                           logBuilder.append(",");
                         }
                         logBuilder.append(column.columnName + "=" + converted);
                       }
                     }
                     
                     // set the value
                     value = converted;
                  }
               }
               else if (column.dataType.equals("TIME"))
               {
                  if (value.length() >= 6)
                  {
                     converted = formatTime(value);
                     
                     // return null, if the string was not converted
                     if (converted == null)
                     {
                        rowValues.add(converted);
                        continue;
                     }
                     else
                     {
                        value = converted;
                     }
                  }
               }
            }
   
            // return null for empty values when that option is selected
            if (value.equals("") && (StringUtils.isNullOrEmpty(initialValueMode) || (initialValueMode.equals("null"))))
            {
               rowValues.add(null);
            }
            else
            {
               rowValues.add(value.trim());
            }
         }
   
         // form the next value
         String      nextValue = null;
   
         // A rows@next value is produced only on the last row of a full page, and only while rows
         // remain within the limit. With rowIndex 0 and pageSize 100, row 100 carries "100".
         if (pageRow == pageSize)
         {
            if (rowLimit > 0)
            {
               // must check against the rowlimit first
               if ((rowIndex + pageRow) < (rowLimit + startOffset))
               {
                  nextValue = (rowIndex + pageRow) + "";
               }
            }
            else
            {
               // just set it as the next value
               nextValue = (rowIndex + pageRow) + "";
            }
         }
   
         // add the next value and send it off
         rowValues.add(nextValue);
         cursor.addRow(rowValues);
         pageRow++;
      
         if (!StringUtils.isNullOrEmpty(logFile))
         {
           if (verbosity > 4)
           {
             if (logBuilder.length() > 0) 
             {
               LogWriter.forFile(logFile).write(5, logBuilder.toString());
             }
           }
         }

         context.pushRow();
      }
   }

}
