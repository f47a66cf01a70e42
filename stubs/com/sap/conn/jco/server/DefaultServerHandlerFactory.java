/*
 * Replacement for SAP JCo (not SAP software): the handler factory of a server, which gives each
 * function the handler registered for its name.
 */
package com.sap.conn.jco.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultServerHandlerFactory
{
	public static class FunctionHandlerFactory
	{
		private final Map<String, JCoServerFunctionHandler> handlers = new ConcurrentHashMap<String, JCoServerFunctionHandler>();

		public void registerHandler(String functionName, JCoServerFunctionHandler handler)
		{
			handlers.put(functionName, handler);
		}

		/** The handler of the function, or null. */
		JCoServerFunctionHandler getCallHandler(String functionName)
		{
			return handlers.get(functionName);
		}
	}
}
