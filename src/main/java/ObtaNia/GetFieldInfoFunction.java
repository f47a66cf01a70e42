package ObtaNia;

/**
 * Looks up field metadata for each requested table through DDIF_FIELDINFO_GET and writes one
 * output row per DFIES_TAB row.
 */
public class GetFieldInfoFunction extends RfcBaseFunction implements RfcFunction {
    public static final String TABLES_KEY = "Tables";
    public static final String TABLES_OUTPUT_KEY = "Tables";
    public static final String ROW_KEY = "Row";
    public static final String COLUMN_KEY = "Column";
    public static final String NAME_KEY = "Name";
    public static final String VALUE_KEY = "Value";

    public String getInfo() {
        StringBuilder ret = new StringBuilder();
        ret.append("<rsb:info desc='Calls the specified RFC function.'>");
        ret.append(commonInputsInfo);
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

    public void execute(RfcRequest request) throws EvaluationException {
        String table = "";
        try {
            configure(request);
            rfc.setFunctionName("DDIF_FIELDINFO_GET");
            rfc.retrieveMetadata();
            int allTypesIndex = -1;
            int tabnameIndex = -1;
            // Parameters are located by name after the metadata call. ALL_TYPES is optional, but
            // TABNAME is required.
            for (int i = 0; i < rfc.getParameterCount(); i++) {
                if ("ALL_TYPES".equals(rfc.getParameterName(i)))
                    allTypesIndex = i;
                else if ("TABNAME".equals(rfc.getParameterName(i)))
                    tabnameIndex = i;
            }
            if (tabnameIndex == -1)
                throw RfcException.create("GetFieldInfo", "Unable to find the parameter {0} on function module {1}.", new Object[]{"TABNAME", "DDIF_FIELDINFO_GET"});
            // Empty table names are skipped. The parameters are set again before every call
            // because the same rfc instance is reused for each table.
            for (int j = 0; j < request.getValueCount(TABLES_KEY); j++) {
                table = request.getValueAt(TABLES_KEY, j);
                if (!StringUtils.isNullOrEmpty(table)) {
                    if (allTypesIndex != -1)
                        rfc.setParameterValue(allTypesIndex, "T");
                    rfc.setParameterValue(tabnameIndex, table);
                    rfc.callFunction();
                    for (int i = 0; i < rfc.getTableCount(); i++) {
                        rfc.selectTable(i);
                        // Only the DFIES_TAB result table is emitted; any other tables the call
                        // returns are ignored.
                        if ("DFIES_TAB".equals(rfc.getSelectedTableName())) {
                            for (int z = 0; z < rfc.getRowCount(); z++) {
                                rfc.selectRow(z);
                                // Row restarts at 0 for every table, so the Tables output is what
                                // tells rows from different tables apart.
                                request.addOutput("Row", z+"");
                                for (int y = 0; y < rfc.getColumnCount(); y++) {
                                    request.addOutput("Column#", y+"");
                                    request.addOutput("Name#", rfc.getColumnName(y));
                                    // When a charset is configured, column values are formatted
                                    // with it; otherwise the default formatting is used.
                                    if (!StringUtils.isNullOrEmpty(charset))
                                        request.addOutput("Value#", StringUtils.formatValue(rfc.getColumnValue(y), charset));
                                    else
                                        request.addOutput("Value#", StringUtils.formatValue(rfc.getColumnValue(y)));
                                }
                                request.addOutput(TABLES_OUTPUT_KEY, table);
                                request.writeRow();
                            }
                        }
                    }
                }
            }
        }
        catch (EvaluationException e) {
            // If an error flag is set and an RFCUrl is supplied, the error code and message are
            // reported in place of the original exception.
            if (hasError && !StringUtils.isNullOrEmpty(request.getValue("RFCUrl")))
                throw RfcException.create("GetFieldInfo", "ERROR: {0}. Message: {1}", new Object[]{Integer.valueOf(errorCode), errorMessage});
            else
                throw e;
        }
        finally {
            // The connection is closed on every path, including after an error.
            rfc.close();
        }
    }
}
