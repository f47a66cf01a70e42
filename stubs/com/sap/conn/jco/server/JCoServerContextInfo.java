/*
 * Replacement for SAP JCo (not SAP software): the call that an error or exception listener is told
 * of (a JCoServerContext, or null when the call could not be read).
 */
package com.sap.conn.jco.server;

public interface JCoServerContextInfo
{
}
