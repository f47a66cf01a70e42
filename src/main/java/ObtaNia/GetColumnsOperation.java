package ObtaNia;

import java.util.Properties;

/**
 * The columns of a table (the input query:table) from SAP's dictionary, through DDIF_FIELDINFO_GET
 * (GetFieldInfoFunction): a row per field with ColumnName, DataType (string, int, double, decimal,
 * date or time), other:datatype (the dictionary's type), other:leng, other:outputlen,
 * other:decimals and Description. A table the system does not hold is an error.
 */
public class GetColumnsOperation extends AbstractAction
{
	public void execute(ActionContext context) throws EvaluationException
	{
		String table = context.get("query:table");
		ActionContext fields = new ActionContext(new Properties());
		StringUtils.copyAttributes(context.getInputs(), fields.getInputs(), true);
		fields.setInput(GetFieldInfoFunction.TABLES_KEY, table);
		try
		{
			new GetFieldInfoFunction().execute(fields);
		}
		catch (EncodeException e)
		{
			if (e.getMessage().endsWith("NOT_FOUND"))
				throw new EvaluationException("GetColumns", MessageCatalog.tableNotFound(table));
			throw e;
		}
		for (Row field : fields.getRows())
		{
			String type = value(field, "DATATYPE");
			context.setOutput("ColumnName", value(field, "FIELDNAME"));
			context.setOutput("DataType", type.equals("DATS") ? "date" : type.equals("TIMS") ? "time"
				: type.matches("INT[124]") ? "int" : type.equals("FLTP") ? "double"
				: type.matches("DEC|CURR|QUAN") ? "decimal" : "string");
			context.setOutput("other:datatype", type);
			context.setOutput("other:leng", String.valueOf(StringUtils.parseInt(value(field, "LENG"))));
			context.setOutput("other:outputlen", String.valueOf(StringUtils.parseInt(value(field, "OUTPUTLEN"))));
			context.setOutput("other:decimals", String.valueOf(StringUtils.parseInt(value(field, "DECIMALS"))));
			context.setOutput("Description", value(field, "FIELDTEXT"));
			context.pushRow();
		}
	}

	/** The value of a DFIES field in a row of GetFieldInfo (its Name# and Value# lists). */
	private static String value(Row field, String name)
	{
		for (int i = 0; i < field.getCount(GetFieldInfoFunction.NAME_KEY); i++)
		{
			if (field.getAt(GetFieldInfoFunction.NAME_KEY, i).equals(name))
				return field.getAt(GetFieldInfoFunction.VALUE_KEY, i).trim();
		}
		return "";
	}
}
