/*
 * Replacement for SAP JCo (not SAP software): a table, its lines with a cursor; getString,
 * setValue ... read and write the line at the cursor (see JCoRecord).
 */
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JCoTable extends JCoRecord
{
	private final List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();

	JCoTable(JCoRecordMetaData metaData)
	{
		super(metaData);
	}

	public int getNumRows()
	{
		return lines.size();
	}

	/** Adds a line at the end and puts the cursor on it. */
	public void appendRow()
	{
		lines.add(values = new HashMap<String, Object>());
	}

	public void setRow(int row)
	{
		values = lines.get(row);
	}

	public void deleteAllRows()
	{
		lines.clear();
		values = new HashMap<String, Object>();
	}

	void writeLines(StringBuilder b)
	{
		for (Map<String, Object> line : lines)
		{
			values = line;
			write(b.append("<item>"));
			b.append("</item>");
		}
	}
}
