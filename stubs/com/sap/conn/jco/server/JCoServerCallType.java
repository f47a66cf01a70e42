/*
 * Replacement for SAP JCo (not SAP software): the kind of a call a server receives: synchronous
 * (sRFC), or a background task (tRFC, with a TID).
 */
package com.sap.conn.jco.server;

public enum JCoServerCallType
{
	SYNCHRONOUS, BACKGROUND_TASK
}
