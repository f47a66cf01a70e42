/*
 * Replacement for SAP JCo (not SAP software): what a program registers with Environment to give
 * the properties of its destinations (jco.client.ashost, sysnr, client, user, passwd, lang ...).
 */
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider
{
	/** The properties of the destination, or null where the provider has none of that name. */
	Properties getDestinationProperties(String destinationName);
}
