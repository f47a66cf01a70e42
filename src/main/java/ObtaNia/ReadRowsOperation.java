package ObtaNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads a page of a table's rows with the ReadTableFunction (RFC_READ_TABLE by default): the inputs
 * domain (the table), Cols (its fields; * for all), Query (the WHERE text, cut into OPTIONS lines),
 * RowIndex (the rows skipped) and RowCount (the most rows; 0 or less for all). Each DATA line is a
 * row of the fields' values, named as the fields. While pages come back full, the connection is
 * kept for the read's next page (ConnectionGuid); FinishReadOperation ends a read at its limit.
 */
public class ReadRowsOperation extends AbstractAction
{
	/** The connections kept for the next page of a read, by its ConnectionGuid. */
	static final Hashtable<String, SapConnection> reads = new Hashtable<String, SapConnection>();

	/** The length of an OPTIONS line. */
	private static final int OPTION_LENGTH = 72;

	public void execute(ActionContext context) throws EvaluationException
	{
		// The connection is removed, not just read, so a kept connection serves one page at a
		// time. It is put back only when this page fills.
		connection = reads.remove(context.get("ConnectionGuid"));
		// Only a new connection is configured and looks up the function; a kept one already has
		// it.
		if (connection == null)
		{
			configureConnection(context);
			connection.setFunctionName(StringUtils.isBlank(context.get("ReadTableFunction")) ? "RFC_READ_TABLE" : context.get("ReadTableFunction").trim());
			connection.retrieveFunctionInfo();
		}
		// A negative RowCount becomes 0, which reads all rows and so never keeps the connection.
		int count = Math.max(StringUtils.parseInt(context.get("RowCount")), 0);
		int rows = 0;
		try
		{
			connection.setRequestParameter("QUERY_TABLE", context.get("domain"));
			// Values are cut out by each field's OFFSET and LENGTH below, not split on this
			// delimiter.
			connection.setRequestParameter("DELIMITER", "|");
			connection.setRequestParameter("ROWSKIPS", String.valueOf(StringUtils.parseInt(context.get("RowIndex"))));
			connection.setRequestParameter("ROWCOUNT", String.valueOf(count));
			fill("OPTIONS", "TEXT", lines(context.get("Query")));
			List<String> fields = new ArrayList<String>();
			for (String field : context.get("Cols").split(","))
			{
				// Blank and * entries are dropped, so an empty FIELDS table asks for every field.
				if (field.trim().length() > 0 && !field.trim().equals("*"))
					fields.add(field.trim());
			}
			fill("FIELDS", "FIELDNAME", fields);
			connection.executeFunction();

			select("FIELDS");
			// The FIELDS table comes back with each field's offset and length within the WA line.
			String[] names = new String[connection.getRowCount()];
			int[] offsets = new int[names.length];
			int[] lengths = new int[names.length];
			for (int i = 0; i < names.length; i++)
			{
				connection.selectRow(i);
				names[i] = ((String) connection.getCellValue(column("FIELDNAME"))).trim();
				offsets[i] = StringUtils.parseInt((String) connection.getCellValue(column("OFFSET")));
				lengths[i] = StringUtils.parseInt((String) connection.getCellValue(column("LENGTH")));
			}
			select("DATA");
			for (rows = 0; rows < connection.getRowCount(); rows++)
			{
				connection.selectRow(rows);
				String line = (String) connection.getCellValue(column("WA"));
				for (int i = 0; i < names.length; i++)
					context.setOutput(names[i], line.substring(Math.min(offsets[i], line.length()), Math.min(offsets[i] + lengths[i], line.length())));
				context.pushRow();
			}
		}
		finally
		{
			// A page exactly as full as RowCount may have more rows behind it, so the connection
			// is kept under ConnectionGuid. A short page, or a failure before the page fills,
			// releases it.
			if (count > 0 && rows == count)
				reads.put(context.get("ConnectionGuid"), connection);
			else
				connection.release();
		}
	}

	/** The WHERE text in lines of at most 72 characters, cut at spaces outside literals. */
	private static List<String> lines(String where)
	{
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		StringBuilder word = new StringBuilder();
		boolean literal = false;
		// The added trailing space flushes the last word.
		for (char c : (where + " ").toCharArray())
		{
			// A quote toggles the literal state, so spaces inside '...' stay within the word.
			if (c == '\'')
				literal = !literal;
			if (c != ' ' || literal)
			{
				word.append(c);
				continue;
			}
			// The line breaks before a word that would take it past 72 characters, counting the
			// joining space. For example, 70 characters plus " AND" make 74, so AND starts a new
			// line. A single word longer than 72 still becomes its own line.
			if (line.length() > 0 && line.length() + 1 + word.length() > OPTION_LENGTH)
			{
				lines.add(line.toString());
				line.setLength(0);
			}
			// Runs of spaces leave empty words, which are skipped.
			if (word.length() > 0)
				line.append(line.length() > 0 ? " " : "").append(word);
			word.setLength(0);
		}
		if (line.length() > 0)
			lines.add(line.toString());
		return lines;
	}
}
