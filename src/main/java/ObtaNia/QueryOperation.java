package ObtaNia;

import java.util.List;

/**
 * Runs an ABAP Query through RSAQ_REMOTE_QUERY_CALL: the inputs UserGroup, QueryName, Workspace
 * (Global or Local), Variant, limit (the most rows) and the selection, an entry for each ParamIndex#
 * (a selection name) with its ParamRangeOption# (EQ, NE, LT, LE, GT, GE, CP, NP, BT, NB),
 * ParamLowerLimit# and ParamUpperLimit#. Each row of the query's list is an output row, its values
 * named as the list's fields (see StringUtils.normalizeName).
 */
public class QueryOperation extends AbstractAction
{
	private static final String[] SELECTION = { "SELNAME", "KIND", "SIGN", "OPTION", "LOW", "HIGH" };

	public void execute(ActionContext context) throws EvaluationException
	{
		configureConnection(context);
		try
		{
			connection.setFunctionName("RSAQ_REMOTE_QUERY_CALL");
			connection.retrieveFunctionInfo();
			connection.setRequestParameter("WORKSPACE", workspace(context));
			connection.setRequestParameter("USERGROUP", context.get("UserGroup"));
			connection.setRequestParameter("QUERY", context.get("QueryName"));
			connection.setRequestParameter("VARIANT", context.get("Variant"));
			// A negative limit is sent as 0.
			connection.setRequestParameter("DBACC", String.valueOf(Math.max(StringUtils.parseInt(context.get("limit")), 0)));
			select("SELECTION_TABLE");
			// One SELECTION_TABLE row is made per ParamIndex value, and the other numbered inputs
			// are read at the same index.
			connection.setRowCount(context.getInputCount("ParamIndex"));
			for (int i = 0; i < context.getInputCount("ParamIndex"); i++)
			{
				connection.selectRow(i);
				// Every entry is of kind S with sign I (include). The option and both limits come
				// from the inputs at the same index.
				String[] values = { context.getInputAt("ParamIndex", i), "S", "I", context.getInputAt("ParamRangeOption", i),
					context.getInputAt("ParamLowerLimit", i), context.getInputAt("ParamUpperLimit", i) };
				for (int k = 0; k < values.length; k++)
					connection.setCellValue(column(SELECTION[k]), values[k]);
			}
			connection.executeFunction();

			// The values in each LDATA line come in the same order as these LISTDESC fields.
			List<String[]> fields = rows("LISTDESC", "FNAME");
			for (String[] line : rows("LDATA", "LINE"))
			{
				int at = 0;
				for (String[] field : fields)
				{
					// Each value is written as its length, a colon, then its text, with values
					// back to back. For example, 3:abc2:xy gives abc, then xy.
					int colon = line[0].indexOf(':', at);
					// at moves to just past this value, which is where the next length begins.
					at = colon + 1 + Integer.parseInt(line[0].substring(at, colon));
					context.setOutput(StringUtils.normalizeName(field[0]), line[0].substring(colon + 1, at));
				}
				context.pushRow();
			}
		}
		finally
		{
			// Released whether the call succeeds or fails.
			connection.release();
		}
	}

	/** The query area of the Workspace input: X for Local, blank for the global area. */
	static String workspace(ActionContext context)
	{
		// Any value but Local (case ignored), blank included, selects the global area.
		return context.get("Workspace").equalsIgnoreCase("Local") ? "X" : "";
	}
}
