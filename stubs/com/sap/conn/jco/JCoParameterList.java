/*
 * Replacement for SAP JCo (not SAP software): the import, export, changing or table parameters
 * of a function (see JCoRecord).
 */
package com.sap.conn.jco;

public class JCoParameterList extends JCoRecord
{
	JCoParameterList(JCoMetaData metaData)
	{
		super(metaData);
	}
}
