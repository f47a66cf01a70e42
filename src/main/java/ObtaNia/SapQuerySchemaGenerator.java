/*
 * Builds an RSD schema script for an SAP query and writes it under the Location property.
 * generateSchema validates inputs, then runs two operations with this object as the row receiver.
 * The list-queries call gathers variant names into a comma-separated string, and the query-info
 * call turns each row into a ColumnField. currentCall tells readRow which call a row belongs to,
 * so it must be set before each execute. The fields are rendered as attr or input elements, the
 * requested variant is checked against the gathered list, and the file is written with result and
 * schemafile outputs.
 */
package ObtaNia;

import java.util.Vector;

/**
 * 
 * Generates an RSD schema for the specified SAP query.
 * 
 */
public class SapQuerySchemaGenerator implements Action, RowReceiver {
	/**
	 * Set at the start of generateSchema and used afterwards for lookups, writing the file,
	 * outputs and logging.
	 */
	private ActionContext context;
	/**
	 * Filled by readRow in arrival order and rendered in that order. Like variants, nothing here
	 * clears it between calls on one instance.
	 */
	private Vector columns = new Vector();
	/**
	 * Comma-separated variant names with no leading comma, built up by readRow.
	 */
	private String variants = "";
	private String currentCall = "";

	public String getInfo() {
		StringBuffer info = new StringBuffer();
		info.append("<rsb:info                     \tdesc='Creates the schema for the tables at the location specified by the Location connection string property.'>");
		info.append("<input name='TableName'        desc='The name of the table. If empty, the query is used.'/>");
		info.append("<input name='Query'           \tdesc='The name of the query to create the schemas for.' required='true'/>");
		info.append("<input name='UserGroup'        desc='The user group the group is associated with.' required='true' />");
		info.append("<input name='QueryDescription' desc='An optional description of the table.'/>");
		info.append("<input name='Variant'          desc='The default variant to use when calling the query.'/>");
		info.append("<input name='Workspace'        desc='The workspace for the query.' default='Global' values='Global,Local'/>");
		info.append("<output name='Result' \t\t\t    desc='Returns Success or Failure.'/>");
		info.append("<output name='SchemaFile' \t\t  desc='The generated schema file.'/>");
		info.append("<output name='Columns' \t\t    desc='The number of columns found.'/>");
		info.append("</rsb:info>");
		return info.toString();
	}

	public void generateSchema(ActionContext request) throws EvaluationException {
		context = request;
		// A copy of the request inputs, prepared by SchemaSupport, is what both SAP operations
		// receive.
		ColumnMeta inputs = request.createItem();
		StringUtils.copyAttributes(request.getInputs(), inputs, false);
		SchemaSupport.prepare(request, inputs);

		// validate query name
		String queryName = request.get("query");
		String tableName = request.get("tablename");
		// An empty table name falls back to the query name, which then determines the title and
		// file name.
		if (StringUtils.isEmpty(tableName))
			tableName = queryName;

		String usergroup = request.get("usergroup");

		// The query name must be a single concrete query, so any '*' is rejected before anything
		// is called.
		if(queryName.indexOf("*") > -1)
			throw RfcException.create("Create Query Schema", "The query cannot contain a '*' when creating a schema for the query.", new Object[] {});

		// get directory to save file
		String schemaLocation = SchemaSupport.getLocation(request);

		if (StringUtils.isEmpty(schemaLocation))
			throw RfcException
					.create("Create Query Schema",
							"The Location connection property must be specified. The Location is the folder where schema files are created.",
							new Object[] {});

		// The list call must run before the info call: the variants it gathers are checked after
		// the fields are rendered.
		currentCall = "sapListQueries";
		request.execute(new ListQueriesOperation(), inputs, this);

		currentCall = "sapGetQueryInfo";
		request.execute(new GetQueryInfoOperation(), inputs, this);

		// An empty or missing description becomes "The SAP query " followed by the query name.
		String queryDescription = context.get("QueryDescription");
		if (queryDescription == null || queryDescription.equals(""))
			queryDescription = "The SAP query " + queryName;

		// The normalized name loses at most one leading underscore: a normalized "_orders" becomes
		// "orders".
		String title = StringUtils.normalizeName(tableName);
		if (title.startsWith("_"))
			title = title.substring(1);

		String schemaName = title + ".rsd";
		// Location and file name are joined directly, with no separator inserted between them.
		String schemaFile = schemaLocation + schemaName;

		StringBuilder schema = new StringBuilder();
		schema.append("<rsb:script xmlns:rsb=\"http://www.scriptvendor.example/ns/rsbscript/2\">\n\n");
		schema.append("  <rsb:info title=\"" + title + "\" description=\"" + escape(queryDescription) + ".\">\n\n");
		schema.append("    <!--You may add to or remove from the columns below.-->\n");

		// Ensures a single blank line precedes the first input element and no later ones.
		boolean addSpace = false;
		for (int i = 0; i < columns.size(); i++) {
			ColumnField field = (ColumnField) columns.elementAt(i);

			String typAttributes = "";
			String inputAttributes = "";

			// The columnsize attribute is written only for a positive length.
			if (field.columnSize > 0)
				typAttributes = " columnsize='" + field.columnSize + "'";

			if (!StringUtils.isEmpty(field.inputIndex))
				inputAttributes = " other='" + field.inputIndex + "'";

			// Only the class "output" yields a read-only attr; every other field class becomes an
			// input.
			if (field.fieldClass.equals("output")) {
				// output
				String tableAttributes = "";
				// Scale is written only for fields mapped to double.
				if (field.getType().equals("double"))
					tableAttributes = " scale='" + field.scale + "'";

				schema.append("    <attr name='"
						+ field.name
						+ "' xs:type='"
						+ field.getType()
						+ "'"
						+ typAttributes
						+ tableAttributes
						+ inputAttributes
						+ " description='"
						+ escape(field.description.equals("") ? field.name : field.description)
						+ "' readonly='true'/>\n");
			} else {
				if (!addSpace) {
					schema.append("\n");
					addSpace = true;
				}
				schema.append("    <input name='"
						+ field.name
						+ "' xs:type='"
						+ field.getType()
						+ "'"
						+ typAttributes
						+ inputAttributes
						+ " description='"
						+ escape(field.description.equals("") ? field.name : field.description)
						+ "' readonly='true'/>" + "\n");
			}
		}

		// validate variant
		String variant = "";
		if(!StringUtils.isEmpty(request.get("variant")))
			variant = StringUtils.cleanValue(request.get("variant"));
		
		// Naming a variant when the query listed none is an error, separate from naming an unknown
		// one.
		if(!StringUtils.isEmpty(variant) && StringUtils.isEmpty(variants))
			throw RfcException.create("Create Query Schema", "A variant cannot not be specified for this query. There are no variants available for the query.", new Object[] {});
		
		if(!StringUtils.isEmpty(variant)) {
			// Wrapping both sides in commas makes this a whole-entry match: with variants "A,AB",
			// the variant "B" is rejected because ",A,AB," does not contain ",B,".
			if(!("," + variants + ",").contains("," + variant + ","))
				throw RfcException.create("Create Query Schema", "The specified variant is not available for this query. The available variants are the following: {0}.", 
						new Object[] {StringUtils.formatList(variants)});
		}

		// append system inputs
		schema.append("    <input name='Workspace' xs:type='string' description='The workspace to use when executing the query.' values='Global,Local' default='" + request.get("Workspace") + "'/>\n");
		// values lists every gathered variant, and a default is added only when one was requested.
		schema.append("    <input name='Variant' xs:type='string' description='The variant for the query.' values='" + variants + "'" + (!StringUtils.isEmpty(variant) ? " default='" + StringUtils.cleanValue(request.get("variant")) + "'" : "") + "/>\n");
		
		schema.append("    <input name='rows@next' xs:type='string' description='This is a system column used to page through the results in SAP.'/>\n");
		schema.append("  </rsb:info>\n\n");

		// set the user group
		schema.append("  <rsb:set attr=\"usergroup\" value=\"" + usergroup + "\"/>");

		schema.append("  \n\n");

		// method
		schema.append("<rsb:script method='GET'>\n");
		// The generated GET script runs sapadoExecuteQuery for this query name and pushes each
		// resulting item.
		schema.append("  <rsb:set attr=\"queryname\" value=\"" + queryName + "\"/>\n");
		schema.append("  <rsb:call op='sapadoExecuteQuery' out='outi'>\n");
		schema.append("    <rsb:push item='outi'/>\n");
		schema.append("  </rsb:call>\n");
		schema.append("\n</rsb:script>\n\n\n");
		schema.append("</rsb:script>");

		// Passes the bare schema name, not the full schemaFile path, together with the context.
		StringUtils.writeFile(context, schema.toString(), schemaName, false);

		context.setOutput("result", "success");
		context.setOutput("schemafile", schemaFile);

		context.log("Schema: " + tableName + ".rsd", "The schema " + schemaFile + " was created.");
	}

	/** The text with the XML special characters escaped, for an attribute value. */
	private static String escape(String text) {
		// Escaping is delegated to IdocSegment.appendEscaped.
		IdocSegment escaped = new IdocSegment();
		escaped.appendEscaped(text);
		return escaped.getText();
	}

	/**
	 * One column of the query, as read from a query-info row.
	 */
	class ColumnField {
		private String type = "";

		public String description = "";
		public String name = "";
		public String fieldClass = "";
		public String inputIndex = "";
		public int columnSize = 0;
		public int scale = 0;

		public ColumnField() {
		}

		public String getType() throws EvaluationException {
			return type;
		}

		public void setType(String value) throws EvaluationException {
			// The stored type is always one of the schema names that toSchemaType returns, never
			// the raw SAP type.
			type = toSchemaType(value);
		}

		private String toSchemaType(String sapType) throws EvaluationException {
			String type = "";

			// Matching ignores case, so "PackedDecimal" and "FLOAT" both map to "double". Any type
			// not listed becomes "string".
			String check = sapType.toLowerCase();

			if (check.equals("date"))
				type = "date";
			else if (check.equals("time"))
				type = "time";
			else if (check.equals("integer"))
				type = "integer";
			else if (check.equals("packeddecimal") || check.equals("float"))
				type = "double";
			else
				type = "string";

			return type;
		}
	}

	public void readRow(ColumnMeta row) throws EvaluationException {
		// Any call other than the variant listing is treated as a field-description row.
		if (currentCall.equals("sapListQueries")) {
			if(variants.length() > 0)
				variants += "," + StringUtils.cleanValue(row.get("Variant"));
			else
				variants = StringUtils.cleanValue(row.get("Variant"));
		} else {
			ColumnField field = new ColumnField();

			field.description = row.get("FieldDescription");
			field.fieldClass = row.get("FieldClass");
			field.inputIndex = row.get("FieldInputIndex");
			// The API name is preferred over the plain field name when present, and either is
			// normalized.
			if(!StringUtils.isEmpty(row.get("FieldApiName")))
				 field.name = StringUtils.normalizeName(row.get("FieldApiName"));
			else
				field.name = StringUtils.normalizeName(row.get("FieldName"));
			
			field.setType(row.get("FieldType"));
			
			// Decimals and length are parsed only when non-empty; otherwise scale and columnSize
			// stay 0.
			if (!StringUtils.isEmpty(row.get("FieldDecimals")))
				field.scale = StringUtils.toInt(row.get("FieldDecimals"));
			if (!StringUtils.isEmpty(row.get("FieldLength")))
				field.columnSize = StringUtils.toInt(row.get("FieldLength"));

			columns.add(field);
		}
	}
}
