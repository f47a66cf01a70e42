/*
 * Replacement for SAP JCo (not SAP software): one call of a function module, its import, export,
 * changing and table parameter lists (null where the function has none of that kind). execute
 * sends the imports, changing parameters and tables that are set and reads back the exports,
 * changing parameters and tables of the answer; a server reads a call and writes its answer.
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
		read(destination.call(name, write(0, 2, 3), tid), 1, 2, 3);
	}

	/** On a server: reads the imports, changing parameters and tables that the caller sent. */
	public void readRequest(Element call)
	{
		read(call, 0, 2, 3);
	}

	/** On a server: the exports, changing parameters and tables of the answer, as SOAP-RFC elements. */
	public String writeResponse()
	{
		return write(1, 2, 3);
	}

	private String write(int... kinds)
	{
		StringBuilder body = new StringBuilder();
		for (int i : kinds)
		{
			if (lists[i] != null)
				lists[i].write(body);
		}
		return body.toString();
	}

	private void read(Element element, int... kinds)
	{
		for (int i : kinds)
		{
			if (lists[i] != null)
				lists[i].read(element);
		}
	}
}
