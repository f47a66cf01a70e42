/*
 * Replacement for SAP JCo (not SAP software): the value of a structure field or parameter (see
 * JCoRecord).
 */
package com.sap.conn.jco;

public class JCoStructure extends JCoRecord
{
	JCoStructure(JCoRecordMetaData metaData)
	{
		super(metaData);
	}
}
