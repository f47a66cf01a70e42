/*
 * Replacement for SAP JCo (not SAP software): gives an RFC server by its name, from the
 * properties of the registered ServerDataProvider.
 */
package com.sap.conn.jco.server;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.ext.Environment;
import java.util.Properties;

public class JCoServerFactory
{
	public static JCoServer getServer(String name) throws JCoException
	{
		Properties properties = Environment.isServerDataProviderRegistered()
				? Environment.getServerDataProvider().getServerProperties(name) : null;
		if (properties == null)
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION", "Server " + name + " does not exist");
		return new JCoServer(properties);
	}
}
