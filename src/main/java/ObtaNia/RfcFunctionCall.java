/*
 * Calls a named RFC function over the inherited connection. First it configures the connection,
 * sets the function name and retrieves the function's metadata. It then fills scalar imports from
 * `param:*` inputs and table cells from four parallel repeated inputs, and executes the function.
 * The connection is released in `finally`. The method then walks the connection's tables: every
 * row of each table that passes the filter becomes one output row carrying its column values and
 * all export parameters. `describe` returns markup that lists the same input and output names.
 */
package ObtaNia;

public class RfcFunctionCall extends AbstractAction implements Action {

  public static final String PARAM_PREFIX = "param";

  public static final String FUNCTION_NAME   = "Function";

  public static final String FILTER_NAME   = "Filter";

  public static final String INPUT_TABLE_NAME = "InputTableName";

  public static final String INPUT_TABLE_COLUMN = "InputTableColumn";

  public static final String INPUT_TABLE_VALUE = "InputTableValue";

  public static final String INPUT_TABLE_ROW = "InputTableRow";

  public static final String TABLE_NAME   = "Table";

  public static final String ROW_NAME     = "Row";

  public static final String COLUMN_NAME  = "Column";

  public static final String COLUMN_LABEL = "Name";

  public static final String COLUMN_VALUE = "Value";

  public static final String PARAM_LABEL = "Name";

  public static final String PARAM_VALUE = "Value";



  public RfcFunctionCall() { }

  /**
   * The markup is built from the name constants, so the names it advertises are the same ones
   * `execute` reads and writes.
   */
  public String describe() {
    return "<rsb:info desc='Calls the specified RFC function.'" +
      ">" +

      connectionInputs + 

      "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>" +
      "<input name='" + FUNCTION_NAME + "' desc='The RFC function to invoke.' required='true'/>" +

      "<input name='" + FILTER_NAME + "' desc='Use this attribute for filtering the tables in the output.' default=''/>" +

      "<input name=" + PARAM_PREFIX + ":* desc='The parameters to pass to the function.' default=''/>" +
      "<input name='" + INPUT_TABLE_NAME + "#'   desc='The name of a table for a given input if inserting on a table parameter.' default=''/>" +
      "<input name='" + INPUT_TABLE_COLUMN + "#' desc='The name of a column on a table for a given input if inserting on a table parameter.' default=''/>" +
      "<input name='" + INPUT_TABLE_VALUE + "#'  desc='The value to insert into a given table if inserting on a table.' default=''/>" +
      "<input name='" + INPUT_TABLE_ROW + "#'    desc='The row number to insert a value to a given table on.' default=''/>" +

      "<output name='" + TABLE_NAME   + "' desc='The table name of the current output.'/>" +
      "<output name='" + ROW_NAME     + "' desc='The row index of the current output.'/>" +
      "<output name='" + COLUMN_NAME  + "' desc='The column index of the current output.'/>" +
      "<output name='" + COLUMN_LABEL + "' desc='The name of the current output column.'/>" +
      "<output name='" + COLUMN_VALUE + "' desc='The value of the current output item in the table.'/>" +

      "<output name='" + PARAM_LABEL + "' desc='The name of the output parameter. This represents a single value and not a value in a table.'/>" +
      "<output name='" + PARAM_VALUE + "' desc='The value of the output parameter. This represents a single value and not a value in a table.'/>" +

    "</rsb:info>";

  }

  public void execute(ActionContext req) throws EvaluationException {
  
    try {
      configureConnection(req);
      connection.setFunctionName(req.get(FUNCTION_NAME));
      // The function metadata must be loaded before the loops below, because they enumerate the
      // connection's parameters and tables.
      connection.retrieveFunctionInfo();
  
      // set imports (scalar values)
      String[] names = req.getInputs().getNames(PARAM_PREFIX+":*");
      if (names != null && names.length > 0) {
        for (int i=0 ;i<names.length; ++i) {
          // The prefix and its colon are cut off: `"param:"` is 6 characters, so `"param:abc"`
          // yields `"abc"`.
          String importName  = names[i].substring(PARAM_PREFIX.length()+1);
          String importValue = req.get(names[i]);
  
          for(int j=0;j<connection.getParameterCount();++j) {
            // Only the parameter name is lowercased, so an import matches only when the input name
            // is lowercase too. An input matching no parameter is ignored.
            if( connection.getParameterName(j).toLowerCase().equals(importName)) {
              connection.setParameterValue(j,importValue);
            }
          }
        }
      }

      if (req.getInputCount(INPUT_TABLE_NAME) > 0) {
        // The four repeated inputs pair up by index, so their counts must agree. For example, two
        // table names with only one row number raise this error.
        if (req.getInputCount(INPUT_TABLE_NAME) != req.getInputCount(INPUT_TABLE_COLUMN) || 
            req.getInputCount(INPUT_TABLE_NAME) != req.getInputCount(INPUT_TABLE_VALUE)  || 
            req.getInputCount(INPUT_TABLE_NAME) != req.getInputCount(INPUT_TABLE_ROW)) {
          throw RfcException.create("Function Call", "An equal number of input values for the table names, table columns, table values, and table rows must be specified.",new Object[]{});
        }
        for (int i=0; i<req.getInputCount(INPUT_TABLE_NAME); ++i) {

          // Table and column names are uppercased here and compared exactly against the
          // connection's names.
          String tableName   = req.getInputAt(INPUT_TABLE_NAME,i).toUpperCase();
          String colName     = req.getInputAt(INPUT_TABLE_COLUMN,i).toUpperCase();
          String colValue    = req.getInputAt(INPUT_TABLE_VALUE,i);
          // Rows are zero-based. Setting row 3 of a 2-row table first grows the table to 4 rows.
          int row            = StringUtils.toInt( req.getInputAt(INPUT_TABLE_ROW,i) );

          for (int x=0; x<connection.getTableCount(); ++x)  {
            connection.selectTable(x);
            if( tableName.equals(connection.getTableName()) ) {
              for (int y=0; y<connection.getColumnCount(); ++y) {
                if( colName.equals(connection.getColumnName(y)) ) {
                  if( connection.getRowCount()<row+1 ) {
                    connection.setRowCount(row+1);
                  }

                  connection.selectRow( row );
                  connection.setCellValue( y, colValue );
                  // Only the first matching column is set, and the outer `break` stops at the
                  // first matching table. An unknown table or column is skipped without error.
                  break;
                }
              }
              break;
            }
          }
        }
      }
  
      connection.executeFunction();
    }
    catch (EvaluationException e) {
      // When the connection reported an error (hasError) and an RFCUrl input is present, the
      // connection's error code and message are reported instead.
      if (hasError && !StringUtils.isEmpty(req.get("RFCUrl"))) {
        throw RfcException.create("Function Call", "ERROR: {0}. Message: {1}",new Object[]{Integer.valueOf(errorCode),errorMessage});
      }
      else throw e;
    }
    finally { connection.release(); }

    // filter tables
    String filter = req.get(FILTER_NAME);

    // set output to response, use the tables object
    for(int i=0; i<connection.getTableCount(); ++i){
      connection.selectTable(i);
  
      // An empty filter keeps every table. Otherwise `FilterMatcher` decides on the table name.
      if (filter.length() == 0 || FilterMatcher.matches(connection.getTableName(), filter)) {
        for(int j=0; j<connection.getRowCount(); ++j){
          connection.selectRow(j);
          req.setOutput(TABLE_NAME,connection.getTableName());
          req.setOutput(ROW_NAME,j+"");
  
          for(int k=0; k<connection.getColumnCount(); ++k){
            // The `#` outputs are set once per column. Each output row therefore carries every
            // column's index, name and value, formatted with `valueFormat` when one is set.
            req.setOutput(COLUMN_NAME+"#",k+"");
            req.setOutput(COLUMN_LABEL+"#",connection.getColumnName(k));
            if ( ! StringUtils.isEmpty(valueFormat) )  {
              req.setOutput(COLUMN_VALUE+"#",StringUtils.formatAs(connection.getCellValue(k),valueFormat));
            }
            else {
              req.setOutput(COLUMN_VALUE+"#",StringUtils.asString(connection.getCellValue(k)));
            }
  
          }
  
          // Export parameters are repeated on every output row. They appear only when some table
          // passes the filter and has at least one row.
          for(int k=0; k<connection.getExportCount(); k++) {
            req.setOutput(PARAM_LABEL+"#",connection.getExportName(k));
            req.setOutput(PARAM_VALUE+"#",connection.getExportValue(k));
          }
  
          // `pushRow` emits the outputs set since the previous row.
          req.pushRow();
        }
      }
    }
  }
}
