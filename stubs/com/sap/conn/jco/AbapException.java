/*
 * Replacement for SAP JCo (not SAP software): an ABAP exception that a server's function handler
 * raises; the caller gets it as the call's exception, by its key.
 */
package com.sap.conn.jco;

/**
 * JCo's AbapException is a JCoException; this one is not, so catching JCoException misses it.
 */
public class AbapException extends Exception
{
	private final String key;

	public AbapException(String key, String message)
	{
		super(message);
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}
}
