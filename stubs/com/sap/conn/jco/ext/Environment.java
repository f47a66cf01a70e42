/*
 * Replacement for SAP JCo (not SAP software): the registration of the providers that
 * JCoDestinationManager reads destinations from and JCoServerFactory reads servers from.
 */
package com.sap.conn.jco.ext;

public class Environment
{
	private static DestinationDataProvider destinationDataProvider;
	private static ServerDataProvider serverDataProvider;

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

	public static void registerServerDataProvider(ServerDataProvider provider)
	{
		serverDataProvider = provider;
	}

	public static boolean isServerDataProviderRegistered()
	{
		return serverDataProvider != null;
	}

	/** The registered provider (JCoServerFactory reads it), or null. */
	public static ServerDataProvider getServerDataProvider()
	{
		return serverDataProvider;
	}
}
