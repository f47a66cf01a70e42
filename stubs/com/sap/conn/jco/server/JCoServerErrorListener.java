/*
 * Replacement for SAP JCo (not SAP software): is told of an Error that a server's call raised.
 */
package com.sap.conn.jco.server;

public interface JCoServerErrorListener
{
	void serverErrorOccurred(JCoServer server, String connectionId, JCoServerContextInfo context, Error error);
}
