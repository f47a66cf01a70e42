package ObtaNia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The schema files of the Location folder: a table name.rsd as SapQuerySchemaGenerator writes it,
 * whose attr elements are the table's columns and whose input elements are its inputs.
 */
public class SchemaSupport
{
	/** Readies the inputs of a schema operation's sub-operations: the Workspace Global where none is given. */
	static void prepare(ActionContext request, Row inputs)
	{
		if (StringUtils.isEmpty(request.get("Workspace")))
		{
			// Both the request and the sub-operation's inputs get Global, so both see the same
			// workspace.
			request.setInput("Workspace", "Global");
			inputs.set("Workspace", "Global");
		}
	}

	/** The Location folder ending in a separator, or "" where Location is not set. */
	static String getLocation(ActionContext context)
	{
		String location = context.get("Location");
		// A trailing separator is added once. On a system where the separator is /, " data "
		// becomes "data/", and "data/" stays as it is.
		return StringUtils.isBlank(location) || location.endsWith(File.separator) ? location.trim() : location.trim() + File.separator;
	}

	/** The table's schema file in the Location folder (its name ignores case), parsed; null where there is none. */
	static Element read(ActionContext context, String table) throws EvaluationException
	{
		// listFiles gives null for a path that is not a readable folder, and that is treated as no
		// files.
		File[] files = StringUtils.isEmpty(getLocation(context)) ? null : new File(getLocation(context)).listFiles();
		for (File file : files == null ? new File[0] : files)
		{
			// The first file, in listFiles order, whose name is table.rsd in any case is the one
			// parsed.
			if (!file.getName().equalsIgnoreCase(table + ".rsd"))
				continue;
			try
			{
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			}
			catch (Exception e)
			{
				// A file that matches but does not parse stops the search; later files are not
				// tried.
				throw new EvaluationException("Schema", "The schema " + file + " cannot be read: " + CryptoException.describe(e));
			}
		}
		return null;
	}

	/** The schema's elements of the tag (attr, input, rsb:set, rsb:call), in order. */
	static List<Element> elements(Element schema, String tag)
	{
		List<Element> elements = new ArrayList<Element>();
		// getElementsByTagName finds matching elements at any depth, in document order, not only
		// direct children.
		NodeList nodes = schema.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			elements.add((Element) nodes.item(i));
		return elements;
	}
}
