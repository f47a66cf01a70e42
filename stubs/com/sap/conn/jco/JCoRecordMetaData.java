/*
 * Replacement for SAP JCo (not SAP software): the fields of a structure or table line (see
 * JCoMetaData) with the length of the line in the one-byte layout.
 */
package com.sap.conn.jco;

public class JCoRecordMetaData extends JCoMetaData
{
	private final int recordLength;

	JCoRecordMetaData(int recordLength)
	{
		this.recordLength = recordLength;
	}

	public int getRecordLength()
	{
		return recordLength;
	}
}
