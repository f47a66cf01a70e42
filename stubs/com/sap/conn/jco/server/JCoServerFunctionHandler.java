/*
 * Replacement for SAP JCo (not SAP software): handles the calls of a function that a server
 * receives: reads its imports and tables and sets its exports and tables for the answer.
 */
package com.sap.conn.jco.server;

import com.sap.conn.jco.AbapClassException;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;

public interface JCoServerFunctionHandler
{
	void handleRequest(JCoServerContext context, JCoFunction function) throws AbapException, AbapClassException;
}
