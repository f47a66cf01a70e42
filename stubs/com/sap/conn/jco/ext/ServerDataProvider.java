/*
 * Replacement for SAP JCo (not SAP software): what a program registers with Environment to give
 * the properties of its RFC servers (jco.server.gwhost, gwserv, progid, repository_destination,
 * connection_count).
 */
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface ServerDataProvider
{
	/** The properties of the server, or null where the provider has none of that name. */
	Properties getServerProperties(String serverName);
}
