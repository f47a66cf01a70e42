/*
 * Replacement for SAP JCo (not SAP software): the function interfaces and structures of a
 * destination's system, read from it (RFC_GET_FUNCTION_INTERFACE, RFC_GET_UNICODE_STRUCTURE) once
 * and kept.
 */
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Element;

public class JCoRepository
{
	private final JCoDestination destination;
	/** Of each function: its import, export, changing and table parameters. */
	private final Map<String, JCoMetaData[]> functions = new HashMap<String, JCoMetaData[]>();
	private final Map<String, JCoRecordMetaData> structures = new HashMap<String, JCoRecordMetaData>();

	JCoRepository(JCoDestination destination)
	{
		this.destination = destination;
	}

	/** A new call of the function; a function the system does not have is thrown as its ABAP exception. */
	public JCoFunction getFunction(String name) throws JCoException
	{
		JCoMetaData[] lists = functions.get(name);
		if (lists == null)
		{
			lists = new JCoMetaData[] { new JCoMetaData(), new JCoMetaData(), new JCoMetaData(), new JCoMetaData() };
			Element answer = destination.call("RFC_GET_FUNCTION_INTERFACE", "<FUNCNAME>" + name + "</FUNCNAME>", null);
			for (Element item : JCoRecord.children(JCoRecord.child(answer, "PARAMS")))
			{
				int list = "IECT".indexOf(JCoRecord.text(item, "PARAMCLASS"));
				if (list < 0)
					continue;
				int type = list == 3 ? JCoMetaData.TYPE_TABLE : JCoMetaData.type((JCoRecord.text(item, "EXID") + " ").charAt(0));
				lists[list].add(JCoRecord.text(item, "PARAMETER"), type, 0, Integer.parseInt(JCoRecord.text(item, "INTLENGTH")),
						Integer.parseInt(JCoRecord.text(item, "DECIMALS")), type == JCoMetaData.TYPE_TABLE
						|| type == JCoMetaData.TYPE_STRUCTURE ? getStructureDefinition(JCoRecord.text(item, "TABNAME")) : null);
			}
			functions.put(name, lists);
		}
		return new JCoFunction(name, lists);
	}

	public JCoRecordMetaData getStructureDefinition(String name) throws JCoException
	{
		JCoRecordMetaData structure = structures.get(name);
		if (structure == null)
		{
			Element answer = destination.call("RFC_GET_UNICODE_STRUCTURE", "<TABNAME>" + name + "</TABNAME>", null);
			structure = new JCoRecordMetaData(Integer.parseInt(JCoRecord.text(answer, "B1_TABLENGTH")));
			for (Element item : JCoRecord.children(JCoRecord.child(answer, "FIELDS")))
				structure.add(JCoRecord.text(item, "FIELDNAME"), JCoMetaData.type((JCoRecord.text(item, "EXID") + " ").charAt(0)),
						Integer.parseInt(JCoRecord.text(item, "OFFSET_B1")), Integer.parseInt(JCoRecord.text(item, "LENGTH_B1")),
						Integer.parseInt(JCoRecord.text(item, "DECIMALS")), null);
			structures.put(name, structure);
		}
		return structure;
	}
}
