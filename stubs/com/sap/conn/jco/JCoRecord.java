/*
 * Replacement for SAP JCo (not SAP software): the values of a parameter list, structure or table
 * line by field name, as the text that SOAP-RFC carries (dates YYYYMMDD, times HHMMSS); a
 * structure or table field holds a JCoStructure or JCoTable. It writes the values that are set as
 * SOAP-RFC elements and reads them back from an answer.
 */
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JCoRecord
{
	final JCoMetaData metaData;
	Map<String, Object> values = new HashMap<String, Object>();

	JCoRecord(JCoMetaData metaData)
	{
		this.metaData = metaData;
	}

	public JCoMetaData getMetaData()
	{
		return metaData;
	}

	/** The value of the field, "" where it is not set. */
	public String getString(String name)
	{
		Object value = values.get(field(name));
		return value == null ? "" : value.toString();
	}

	public void setValue(String name, String value)
	{
		values.put(field(name), value);
	}

	public JCoStructure getStructure(String name)
	{
		return (JCoStructure) values.computeIfAbsent(field(name), k -> new JCoStructure(metaData.getRecordMetaData(k)));
	}

	public JCoTable getTable(String name)
	{
		return (JCoTable) values.computeIfAbsent(field(name), k -> new JCoTable(metaData.getRecordMetaData(k)));
	}

	private String field(String name)
	{
		if (!metaData.hasField(name))
			throw new IllegalArgumentException("Field " + name + " is not a member of this record");
		return name;
	}

	/** Writes each field that is set as an element (a table's lines as item elements). */
	void write(StringBuilder b)
	{
		for (int i = 0; i < metaData.getFieldCount(); i++)
		{
			String name = metaData.getName(i);
			Object value = values.get(name);
			if (value == null)
				continue;
			b.append('<').append(name).append('>');
			if (value instanceof JCoTable)
				((JCoTable) value).writeLines(b);
			else if (value instanceof JCoRecord)
				((JCoRecord) value).write(b);
			else
				b.append(value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			b.append("</").append(name).append('>');
		}
	}

	/** Reads the fields that the element holds. */
	void read(Element parent)
	{
		for (int i = 0; i < metaData.getFieldCount(); i++)
		{
			String name = metaData.getName(i);
			Element e = child(parent, name);
			if (e == null)
				continue;
			int type = metaData.getType(i);
			if (type == JCoMetaData.TYPE_TABLE)
			{
				JCoTable table = getTable(name);
				table.deleteAllRows();
				for (Element item : children(e))
				{
					table.appendRow();
					table.read(item);
				}
			}
			else if (type == JCoMetaData.TYPE_STRUCTURE)
				getStructure(name).read(e);
			else
				values.put(name, type == 1 || type == 3 ? e.getTextContent().replaceAll("[-:]", "") : e.getTextContent());
		}
	}

	static Element child(Element parent, String name)
	{
		for (Element e : children(parent))
		{
			if (e.getLocalName().equals(name))
				return e;
		}
		return null;
	}

	static List<Element> children(Element parent)
	{
		List<Element> children = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
				children.add((Element) n);
		}
		return children;
	}

	/** The trimmed text of the named child, or "". */
	static String text(Element parent, String name)
	{
		Element e = child(parent, name);
		return e == null ? "" : e.getTextContent().trim();
	}
}
