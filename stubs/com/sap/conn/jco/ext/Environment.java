/*
 * Replacement for SAP JCo (not SAP software): the registration of the provider that
 * JCoDestinationManager reads destinations from.
 */
package com.sap.conn.jco.ext;

public class Environment
{
	private static DestinationDataProvider destinationDataProvider;

	public static void registerDestinationDataProvider(DestinationDataProvider provider)
	{
		destinationDataProvider = provider;
	}

	public static boolean isDestinationDataProviderRegistered()
	{
		return destinationDataProvider != null;
	}

	/** The registered provider (JCoDestinationManager reads it), or null. */
	public static DestinationDataProvider getDestinationDataProvider()
	{
		return destinationDataProvider;
	}
}
