/*
 * Replacement for SAP JCo (not SAP software): gives a destination by its name, from the
 * properties of the registered DestinationDataProvider.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.ext.Environment;
import java.util.Properties;

public class JCoDestinationManager
{
	public static JCoDestination getDestination(String name) throws JCoException
	{
		// Without a registered provider this stub knows no destination, unlike JCo, which then
		// reads a <name>.jcoDestination file.
		Properties properties = Environment.isDestinationDataProviderRegistered()
				? Environment.getDestinationDataProvider().getDestinationProperties(name) : null;
		if (properties == null)
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION", "Destination " + name + " does not exist");
		return new JCoDestination(properties);
	}
}
