/*
 * Implements an action that calls the DDIF_FIELDINFO_GET function module over the configured
 * connection once for each requested table. It emits one output row for each row of the returned
 * DFIES_TAB table. execute configures the connection, looks up parameter positions by name and
 * then, for each table, sets parameters, executes and copies cells to the request's outputs. The
 * connection is released on every exit path. getInfo describes the same input and output keys
 * through the constants.
 */
package ObtaNia;

public class GetFieldInfoFunction extends AbstractAction implements Action {
    public static final String TABLES_KEY = "Tables";
    public static final String TABLES_OUTPUT_KEY = "Tables";
    public static final String ROW_KEY = "Row";
    public static final String COLUMN_KEY = "Column";
    public static final String NAME_KEY = "Name";
    public static final String VALUE_KEY = "Value";

    /**
     * Builds the descriptor from the shared connectionInputs markup plus this action's Tables
     * input and its Tables, Row, Column, Name and Value outputs.
     */
    public String getInfo() {
        StringBuilder ret = new StringBuilder();
        ret.append("<rsb:info desc='Calls the specified RFC function.'>");
        ret.append(connectionInputs);
        ret.append("<input name=internalconfig#     desc='Sets a configuration setting on component.'/>");

        ret.append("<input name='");
        ret.append(TABLES_KEY);
        ret.append("#' ");
        ret.append("desc='The specific tables to get field info about.' ");
        ret.append("default=''/>");

        ret.append("<output name='");
        ret.append(TABLES_OUTPUT_KEY);
        ret.append("#' ");
        ret.append("desc='A comma separated list to get field info about.'/>");
        
        ret.append("<output name='");
        ret.append(ROW_KEY);
        ret.append("' ");
        ret.append("desc='The row index of the current output.'/>");

        ret.append("<output name='");
        ret.append(COLUMN_KEY);
        ret.append("' ");
        ret.append("desc='The column index of the current output.'/>");

        ret.append("<output name='");
        ret.append(NAME_KEY);
        ret.append("' ");
        ret.append("desc='The name of the current output column.'/>");

        ret.append("<output name='");
        ret.append(VALUE_KEY);
        ret.append("' ");
        ret.append("desc='The value of the current output item in the table.'/>");

        ret.append("</rsb:info>");

        return ret.toString();
    }

    /**
     * retrieveFunctionInfo must run after setFunctionName and before the parameter scan, because
     * parameter positions are looked up by name rather than fixed.
     */
    public void execute(ActionContext request) throws EvaluationException {
        String table = "";
        try {
            configureConnection(request);
            connection.setFunctionName("DDIF_FIELDINFO_GET");
            connection.retrieveFunctionInfo();
            // ALL_TYPES is optional and stays -1 if the module lacks it. TABNAME is required, and
            // its absence raises an RfcException before any table is processed.
            int allTypesIndex = -1;
            int tabnameIndex = -1;
            for (int i = 0; i < connection.getParameterCount(); i++) {
                if ("ALL_TYPES".equals(connection.getParameterName(i)))
                    allTypesIndex = i;
                else if ("TABNAME".equals(connection.getParameterName(i)))
                    tabnameIndex = i;
            }
            if (tabnameIndex == -1)
                throw RfcException.create("GetFieldInfo", "Unable to find the parameter {0} on function module {1}.", new Object[]{"TABNAME", "DDIF_FIELDINFO_GET"});
            // Null or empty table names are skipped; each remaining name causes a separate
            // executeFunction call.
            for (int j = 0; j < request.getInputCount(TABLES_KEY); j++) {
                table = request.getInputAt(TABLES_KEY, j);
                if (!StringUtils.isNullOrEmpty(table)) {
                    // ALL_TYPES is set again before each execution; TABNAME receives the current
                    // table name.
                    if (allTypesIndex != -1)
                        connection.setParameterValue(allTypesIndex, "T");
                    connection.setParameterValue(tabnameIndex, table);
                    connection.executeFunction();
                    for (int i = 0; i < connection.getTableCount(); i++) {
                        connection.selectTable(i);
                        // Only the table named DFIES_TAB is read; other result tables are skipped.
                        if ("DFIES_TAB".equals(connection.getTableName())) {
                            for (int z = 0; z < connection.getRowCount(); z++) {
                                connection.selectRow(z);
                                // Row restarts at 0 for each requested table. The outputs ending
                                // in "#" are set once per column inside the same row, while Row
                                // and Tables are set once per row.
                                request.setOutput("Row", z+"");
                                for (int y = 0; y < connection.getColumnCount(); y++) {
                                    request.setOutput("Column#", y+"");
                                    request.setOutput("Name#", connection.getColumnName(y));
                                    // Cell values are formatted with the action's charset when one
                                    // is set, and with the default overload otherwise.
                                    if (!StringUtils.isNullOrEmpty(charset))
                                        request.setOutput("Value#", StringUtils.formatValue(connection.getCellValue(y), charset));
                                    else
                                        request.setOutput("Value#", StringUtils.formatValue(connection.getCellValue(y)));
                                }
                                // pushRow closes the current output row, so two tables with 3 and
                                // 5 field rows produce 8 rows, each tagged with its table name.
                                request.setOutput(TABLES_OUTPUT_KEY, table);
                                request.pushRow();
                            }
                        }
                    }
                }
            }
        }
        catch (EvaluationException e) {
            // When an error was recorded and an RFCUrl value is present, the caught exception is
            // replaced by one built from errorCode and errorMessage; otherwise it is rethrown
            // unchanged.
            if (hasError && !StringUtils.isNullOrEmpty(request.get("RFCUrl")))
                throw RfcException.create("GetFieldInfo", "ERROR: {0}. Message: {1}", new Object[]{Integer.valueOf(errorCode), errorMessage});
            else
                throw e;
        }
        finally {
            // Runs after success, after a failure in configuration or lookup, and after either
            // rethrow path.
            connection.release();
        }
    }
}
