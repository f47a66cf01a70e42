/*
 * Replacement for SAP JCo (not SAP software; JCo is served by no registry): the exception of a
 * failed destination, call or repository look-up, with its group (the kind of failure), its key
 * (the group's name, or the name of the ABAP exception the system raised) and its text.
 */
package com.sap.conn.jco;

public class JCoException extends Exception
{
	public static final int JCO_ERROR_COMMUNICATION = 102;
	public static final int JCO_ERROR_LOGON_FAILURE = 103;
	public static final int JCO_ERROR_SYSTEM_FAILURE = 104;
	public static final int JCO_ERROR_CONFIGURATION = 106;
	public static final int JCO_ERROR_ABAP_EXCEPTION = 123;

	private final int group;
	private final String key;

	public JCoException(int group, String key, String message)
	{
		super(message);
		this.group = group;
		this.key = key;
	}

	public int getGroup()
	{
		return group;
	}

	public String getKey()
	{
		return key;
	}
}
