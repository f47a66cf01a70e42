package ObtaNia;

/**
 * The fields of an ABAP Query (operation sapGetQueryInfo), through RSAQ_REMOTE_QUERY_FIELDLIST: the
 * inputs UserGroup, Query and Workspace (Global or Local). A row per field of the query's list
 * (FieldClass output), then per selection field (FieldClass input, FieldInputIndex its selection
 * name): FieldName, FieldDescription, FieldType (string, date, time, integer, packeddecimal or
 * float), FieldLength and FieldDecimals.
 */
public class GetQueryInfoOperation extends AbstractAction
{
	public void execute(ActionContext context) throws EvaluationException
	{
		// The connection is configured before the try; once it is set, the finally releases it
		// even when the call fails.
		configureConnection(context);
		try
		{
			connection.setFunctionName("RSAQ_REMOTE_QUERY_FIELDLIST");
			connection.retrieveFunctionInfo();
			connection.setRequestParameter("WORKSPACE", QueryOperation.workspace(context));
			connection.setRequestParameter("USERGROUP", context.get("UserGroup"));
			connection.setRequestParameter("QUERY", context.get("Query"));
			connection.executeFunction();
			// List fields come first, so every output row precedes every input row.
			for (String table : new String[] { "LIST_FIELDS", "SEL_FIELDS" })
			{
				// The columns come back in the order asked, so field[0] is SPNAME and field[5] is
				// TEXT.
				for (String[] field : rows(table, "SPNAME", "FNAME", "TYPE", "LENGTH", "DECIMALS", "TEXT"))
				{
					String type = field[2];
					context.setOutput("FieldName", field[1]);
					context.setOutput("FieldClass", table.equals("LIST_FIELDS") ? "output" : "input");
					context.setOutput("FieldInputIndex", field[0]);
					// D, T, I, P and F map to date, time, integer, packeddecimal and float; any
					// other type is string.
					context.setOutput("FieldType", type.equals("D") ? "date" : type.equals("T") ? "time" : type.equals("I") ? "integer"
						: type.equals("P") ? "packeddecimal" : type.equals("F") ? "float" : "string");
					context.setOutput("FieldLength", String.valueOf(StringUtils.parseInt(field[3])));
					context.setOutput("FieldDecimals", String.valueOf(StringUtils.parseInt(field[4])));
					context.setOutput("FieldDescription", field[5]);
					context.pushRow();
				}
			}
		}
		finally
		{
			connection.release();
		}
	}
}
