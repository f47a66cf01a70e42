/*
 * Replacement for SAP JCo (not SAP software): the transactions of a server's transactional calls
 * (tRFC): checkTID before a call (false: it ran already and is not handed on), commit after it,
 * rollback when it failed, confirmTID when the caller confirms the TID.
 */
package com.sap.conn.jco.server;

public interface JCoServerTIDHandler
{
	boolean checkTID(JCoServerContext context, String tid);

	void commit(JCoServerContext context, String tid);

	void rollback(JCoServerContext context, String tid);

	void confirmTID(JCoServerContext context, String tid);
}
