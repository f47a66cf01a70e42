package ObtaNia;

import java.util.Properties;
import org.w3c.dom.Element;

/**
 * The columns of a table (the input query:table) from SAP's dictionary, through DDIF_FIELDINFO_GET
 * (GetFieldInfoFunction): a row per field with ColumnName, DataType (string, int, double, decimal,
 * date or time), other:datatype (the dictionary's type), other:leng, other:outputlen,
 * other:decimals and Description. A table the system does not hold is an error. A table of a schema
 * file in the Location folder (SchemaSupport) has the file's columns instead, other:leng its
 * columnsize, other:decimals its scale and other its other (a query's selection name).
 */
public class GetColumnsOperation extends AbstractAction
{
	public void execute(ActionContext context) throws EvaluationException
	{
		String table = context.get("query:table");
		// A schema file for the table takes precedence; SAP is asked only when read returns null.
		Element schema = SchemaSupport.read(context, table);
		if (schema != null)
		{
			// The attr elements, or the input elements where listpseudocolumns is set.
			for (Element column : SchemaSupport.elements(schema, StringUtils.toBoolean(context.get("listpseudocolumns"), false) ? "input" : "attr"))
			{
				// Schema columns carry no other:datatype or other:outputlen.
				context.setOutput("ColumnName", column.getAttribute("name"));
				context.setOutput("DataType", column.getAttribute("xs:type"));
				context.setOutput("other:leng", column.getAttribute("columnsize"));
				context.setOutput("other:decimals", column.getAttribute("scale"));
				context.setOutput("other", column.getAttribute("other"));
				context.setOutput("Description", column.getAttribute("description"));
				context.pushRow();
			}
			return;
		}
		// The function runs in a context of its own with this context's inputs copied, so its rows
		// stay apart from this context's output.
		ActionContext fields = new ActionContext(new Properties());
		StringUtils.copyAttributes(context.getInputs(), fields.getInputs(), true);
		fields.setInput(GetFieldInfoFunction.TABLES_KEY, table);
		try
		{
			new GetFieldInfoFunction().execute(fields);
		}
		catch (EncodeException e)
		{
			// The exception's key ends the SOAP fault (code:key) and begins the classic one (key: text).
			if (e.getMessage().matches("(?s)(.*:)?NOT_FOUND(:.*)?"))
				throw new EvaluationException("GetColumns", MessageCatalog.tableNotFound(table));
			// Any other encoding failure propagates unchanged.
			throw e;
		}
		for (Row field : fields.getRows())
		{
			String type = value(field, "DATATYPE");
			context.setOutput("ColumnName", value(field, "FIELDNAME"));
			// DATS and TIMS map to date and time, INT1, INT2 and INT4 to int, FLTP to double, DEC,
			// CURR and QUAN to decimal; any other type is string.
			context.setOutput("DataType", type.equals("DATS") ? "date" : type.equals("TIMS") ? "time"
				: type.matches("INT[124]") ? "int" : type.equals("FLTP") ? "double"
				: type.matches("DEC|CURR|QUAN") ? "decimal" : "string");
			context.setOutput("other:datatype", type);
			// Lengths are written as parsed integers rather than the dictionary's raw text.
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
		// Names and values are parallel lists: the first matching name wins, its value is trimmed,
		// and a missing field gives "".
		for (int i = 0; i < field.getCount(GetFieldInfoFunction.NAME_KEY); i++)
		{
			if (field.getAt(GetFieldInfoFunction.NAME_KEY, i).equals(name))
				return field.getAt(GetFieldInfoFunction.VALUE_KEY, i).trim();
		}
		return "";
	}
}
