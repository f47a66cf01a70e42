package ObtaNia;

import java.util.List;

/**
 * The ABAP Queries of the system (operation sapListQueries), through RSAQ_REMOTE_QUERY_CATALOG: the
 * inputs UserGroup and Query (names, * for any characters; all where empty) and Workspace (Global
 * or Local). A row per query and variant: UserGroup, QueryName, Description, Variant (empty for a
 * query without variants) and VariantDescription.
 */
public class ListQueriesOperation extends AbstractAction
{
	public void execute(ActionContext context) throws EvaluationException
	{
		configureConnection(context);
		try
		{
			connection.setFunctionName("RSAQ_REMOTE_QUERY_CATALOG");
			connection.retrieveFunctionInfo();
			connection.setRequestParameter("WORKSPACE", QueryOperation.workspace(context));
			connection.setRequestParameter("GENERIC_USERGROUP", context.get("UserGroup"));
			connection.setRequestParameter("GENERIC_QUERYNAME", context.get("Query"));
			connection.executeFunction();
			// Variants are read once and matched to each query by user group and name. A query
			// with n variants gives n rows.
			List<String[]> variants = rows("VARIANTCATALOG", "USERGROUP", "QUERY", "VARIANT", "TEXT");
			for (String[] query : rows("QUERYCATALOG", "USERGROUP", "QUERY", "TEXT"))
			{
				boolean found = false;
				for (String[] variant : variants)
				{
					if (variant[0].equals(query[0]) && variant[1].equals(query[1]))
					{
						found = true;
						output(context, query, variant[2], variant[3]);
					}
				}
				// A query without variants still gets one row, with an empty Variant and
				// VariantDescription.
				if (!found)
					output(context, query, "", "");
			}
		}
		finally
		{
			// Runs even when the call or the reading of rows fails.
			connection.release();
		}
	}

	private static void output(ActionContext context, String[] query, String variant, String text)
	{
		// query holds USERGROUP, QUERY and TEXT, in the order named at the call to rows.
		context.setOutput("UserGroup", query[0]);
		context.setOutput("QueryName", query[1]);
		context.setOutput("Description", query[2]);
		context.setOutput("Variant", variant);
		context.setOutput("VariantDescription", text);
		context.pushRow();
	}
}
