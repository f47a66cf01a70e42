/*
 * Replacement for SAP JCo (not SAP software): the call a server's handler runs in: its TID (null
 * for a synchronous call) and its kind.
 */
package com.sap.conn.jco.server;

public class JCoServerContext implements JCoServerContextInfo
{
	private final String tid;

	JCoServerContext(String tid)
	{
		this.tid = tid;
	}

	public String getTID()
	{
		return tid;
	}

	public JCoServerCallType getCallType()
	{
		return tid == null ? JCoServerCallType.SYNCHRONOUS : JCoServerCallType.BACKGROUND_TASK;
	}
}
