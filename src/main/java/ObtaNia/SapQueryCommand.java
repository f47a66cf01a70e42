package ObtaNia;

import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs a configured query, maps its filter settings to range parameters, then converts typed
 * column values before emitting each row.
 */
public class SapQueryCommand extends ActionBase implements Action, RowReceiver
{
	private ActionContext context;

	private ColumnInfo[] columns = new ColumnInfo[0];

	private Vector<Row> rows = new Vector<Row>();

	private Hashtable paramIndexes = new Hashtable();

	private int rowCount = 0;

	private boolean hasLimit = false;

	private int tzHours = 0;

	private int tzMinutes = 0;

	public String getInfoXml()
	{
		StringBuffer infoXml = new StringBuffer();
		infoXml.append("<rsb:info                     \tdesc='Executes a query.'>");
		infoXml.append("<input name='UserGroup'        desc='The user group the group is associated with.' required='true' />");
		infoXml.append("<input name='QueryName'        desc='The user group the group is associated with.' required='true' />");
		infoXml.append("<output name='*' \t\t\t        desc='Output may vary depending on the query being executed.'/>");
		infoXml.append("</rsb:info>");
		return infoXml.toString();
	}

	public void execute(ActionContext context) throws ActionException
	{
		this.context = context;

		// Get the parameters and copy them.
		Row params = context.createItem();
		copyParams(context, params);
		RequestSettings.apply(context, params);

		// Fetch the list of params we can enter data into, and process them.
		loadParamIndexes();

		// Now apply the query-specific filter settings in the "_query" config row.
		Row query = ((LanguageService) context.getService("language.service")).getConfig("_query");
		// The three lists are parallel by line. Operators and values must have at least as many
		// lines as columns, or the indexing below throws.
		String[] queryColumns = StringUtil.split(query.get("SAPQueryColumns"), "\r\n");
		String[] queryOperators = StringUtil.split(query.get("SAPQueryOperators"), "\r\n");
		String[] queryValues = StringUtil.split(query.get("SAPQueryValues"), "\r\n");
		query.get("SAPClearQueryInfo");
		String column = null;
		String paramIndex = null;
		String operator = null;
		String value = null;
		for (int index = 0; index < queryColumns.length; index++)
		{
			column = queryColumns[index].toUpperCase();
			if (paramIndexes.containsKey(column))
			{
				paramIndex = (String) paramIndexes.get(column);
				operator = toOperatorCode(queryOperators[index]);
				value = queryValues[index];
				// The same value is set as both upper and lower limit, so BETWEEN-style operators
				// get a single-point range.
				params.set("ParamIndex#", paramIndex);
				params.set("ParamUpperLimit#", value);
				params.set("ParamLowerLimit#", value);
				params.set("ParamRangeOption#", operator);
				params.set("ParamName#", column);
			}
			else if (column.toLowerCase().equals("variant"))
			{
				params.set("Variant", queryValues[index]);
			}
		}

		// Add the limit parameter. A setting of zero means no limit.
		int limitParam = 1000;
		if (!StringUtil.isEmpty(RequestSettings.getCacheLimit(context)))
		{
			if (StringUtils.parseInt(RequestSettings.getCacheLimit(context)) > 0)
			{
				limitParam = StringUtils.parseInt(RequestSettings.getCacheLimit(context));
			}
			else
			{
				limitParam = -1;
			}
		} 
		if ((query.get("Limit") != null) && !query.get("Limit").equals(""))
		{
			limitParam = StringUtils.parseInt(query.get("Limit"));
		}
		// The limit parameter is only sent when the limit is positive.
		if (limitParam > 0)
		{
			params.set("limit", "" + limitParam);
		}

		// Get datatypes of columns
		loadColumns();

		// Calculate timezone offset info.
		GregorianCalendar cal = new GregorianCalendar();
		// Raw offset only, with daylight saving ignored. For example, -19800000 ms gives -5 hours
		// and -30 minutes, because Java's % keeps the sign.
		tzHours = cal.getTimeZone().getRawOffset() / 1000 / 60 / 60;
		tzMinutes = (cal.getTimeZone().getRawOffset() / 1000 / 60 % 60);

		// Run the query.
		rows.clear();
		context.execute(new QueryOperation(), params, this);

		// Process resulting rows.
		convertRows();
	}

	protected void copyParams(ActionContext context, Row querierParams) throws ActionException
	{
		String[] paramNames = context.getInputs().getNames("*");
		for (int i = 0; i < paramNames.length; i++)
		{
			querierParams.set(paramNames[i], context.get(paramNames[i]));
		}
	}

	/**
	 * Builds the column name and upper-cased type list that convertRows uses to choose number,
	 * date or time formatting.
	 */
	public void loadColumns() throws ActionException
	{
		LanguageService langService = (LanguageService) context.getService("language.service");
		Row conConfig = langService.getConfig("_connection");
		Row queryConfig = langService.getConfig("_query");
		Row params = context.createItem();
		params.set(MetadataConnection.CONNECTION_PROPERTY, conConfig.get(MetadataConnection.CONNECTION_PROPERTY));
		params.set("query:table", queryConfig.get("Table"));

		rows.clear();
		Row[] tableMetadata = context.query(new GetColumnsOperation(), params);
		columns = new ColumnInfo[tableMetadata.length];
		for (int index = 0; index < tableMetadata.length; index++)
		{
			ColumnInfo column = new ColumnInfo();
			column.name = tableMetadata[index].get("columnname");
			column.dataType = tableMetadata[index].get("datatype").toUpperCase();
			columns[index] = column;
		}
	}

	/**
	 * Runs the column listing twice, without and then with pseudocolumns. Both result sets
	 * accumulate in rows, and only columns with a non-empty "other" value become parameter
	 * indexes.
	 */
	public void loadParamIndexes() throws ActionException
	{
		rows.clear();
		Row query = ((LanguageService) context.getService("language.service")).getConfig("_query");
		Row params = context.createItem();
		params.set("query:table", query.get("Table"));
		RequestSettings.apply(context, params);
		context.execute(new GetColumnsOperation(), params, this);

		params.set("listpseudocolumns", "TRUE");
		context.execute(new GetColumnsOperation(), params, this);

		for (int index = 0; index < rows.size(); index++)
		{
			Row row = rows.get(index);
			String column = row.get("columnname");
			String paramIndex = row.get("other");
			if (!StringUtil.isEmpty(paramIndex))
			{
				paramIndexes.put(column.toUpperCase(), paramIndex);
			}
		}
	}

	/**
	 * Unrecognized operators, including lowercase spellings, map to "EQ". A null operator throws.
	 */
	public String toOperatorCode(String operator)
	{
		String code = "EQ";
		if (operator.equals("="))
		{
			code = "EQ";
		}
		else if (operator.equals("!=") || operator.equals("<>"))
		{
			code = "NE";
		}
		else if (operator.equals("<"))
		{
			code = "LT";
		}
		else if (operator.equals(">"))
		{
			code = "GT";
		}
		else if (operator.equals(">="))
		{
			code = "GE";
		}
		else if (operator.equals("<="))
		{
			code = "LE";
		}
		else if (operator.equals("LIKE"))
		{
			code = "CP";
		}
		else if (operator.replace(" ", "").equals("NOTLIKE"))
		{
			code = "NP";
		}
		else if (operator.equals("BETWEEN"))
		{
			code = "BT";
		}
		else if (operator.equals("NOTBETWEEN"))
		{
			code = "NB";
		}

		return code;
	}

	public void convertRows() throws ActionException
	{
		for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
		{
			Row row = rows.get(rowIndex);
			for (int columnIndex = 0; columnIndex < columns.length; columnIndex++)
			{
				String value = row.get(columns[columnIndex].name);
				if (columns[columnIndex].dataType.equals("DOUBLE") || columns[columnIndex].dataType.equals("INT")
						|| columns[columnIndex].dataType.equals("INTEGER") || columns[columnIndex].dataType.equals("DECIMAL"))
				{
					value = formatNumber(value); 
					context.setOutput(columns[columnIndex].name, value);
				}
				else
				{
					//Date
					if (columns[columnIndex].dataType.equals("DATE") && (value != null) && (value.length() >= 8))
					{
						String convValue = formatDate(value, tzHours, tzMinutes);
						context.setOutput(columns[columnIndex].name, convValue);
					}
					//Time
					else if (columns[columnIndex].dataType.equals("TIME") && (value != null) && (value.length() >= 6))
					{
						String convValue = formatTime(value);
						context.setOutput(columns[columnIndex].name, convValue);
					}
					else
					{
						context.setOutput(columns[columnIndex].name, value);
					}
				}
			}
			context.pushRow();
		}
	}

	/**
	 * Callback that buffers every row, whether from a metadata call or the query itself.
	 */
	public void readRow(ColumnMeta row) throws EvaluationException
	{
		rows.add(row);
	}
}
