/*
 * Replacement for SAP JCo (not SAP software): is told of an exception that a server's call raised
 * (other than an ABAP exception, which goes back to the caller).
 */
package com.sap.conn.jco.server;

public interface JCoServerExceptionListener
{
	void serverExceptionOccurred(JCoServer server, String connectionId, JCoServerContextInfo context, Exception error);
}
