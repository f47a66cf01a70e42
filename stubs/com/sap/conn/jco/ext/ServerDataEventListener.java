/*
 * Replacement for SAP JCo (not SAP software): the listener type that a ServerDataProvider may be
 * given for changes of its servers' properties (this replacement reports no changes).
 */
package com.sap.conn.jco.ext;

public interface ServerDataEventListener
{
}
