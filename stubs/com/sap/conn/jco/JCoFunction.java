/*
 * Replacement for SAP JCo (not SAP software): one call of a function module, its import, export,
 * changing and table parameter lists (null where the function has none of that kind). execute
 * sends the imports, changing parameters and tables that are set and reads back the exports,
 * changing parameters and tables of the answer.
 */
package com.sap.conn.jco;

import org.w3c.dom.Element;

public class JCoFunction
{
	private final String name;
	/** Import, export, changing, tables. */
	private final JCoParameterList[] lists = new JCoParameterList[4];

	JCoFunction(String name, JCoMetaData[] metaData)
	{
		this.name = name;
		for (int i = 0; i < lists.length; i++)
			lists[i] = metaData[i].getFieldCount() == 0 ? null : new JCoParameterList(metaData[i]);
	}

	public String getName()
	{
		return name;
	}

	public JCoParameterList getImportParameterList()
	{
		return lists[0];
	}

	public JCoParameterList getExportParameterList()
	{
		return lists[1];
	}

	public JCoParameterList getChangingParameterList()
	{
		return lists[2];
	}

	public JCoParameterList getTableParameterList()
	{
		return lists[3];
	}

	public void execute(JCoDestination destination) throws JCoException
	{
		execute(destination, null);
	}

	/** A transactional call (tRFC) when the TID is given: the system runs a call of one TID only once. */
	public void execute(JCoDestination destination, String tid) throws JCoException
	{
		StringBuilder body = new StringBuilder();
		for (int i : new int[] { 0, 2, 3 })
		{
			if (lists[i] != null)
				lists[i].write(body);
		}
		Element answer = destination.call(name, body.toString(), tid);
		for (int i = 1; i < lists.length; i++)
		{
			if (lists[i] != null)
				lists[i].read(answer);
		}
	}
}
