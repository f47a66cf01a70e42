/*
 * Replacement for SAP JCo (not SAP software): an RFC server registered under its program id at the
 * gateway of an SAP system (properties jco.server.gwhost, gwserv, progid). start() takes calls on
 * 127.0.0.1 (jco.server.connection_count at a time) and registers the program id with that address
 * at the gateway of the stand-in SAP system, http://<gwhost>:80NN/sap/gateway for gwserv sapgwNN;
 * stop() unregisters it. A call comes as SOAP-RFC, as a client sends it: its function's interface
 * comes from the repository destination (jco.server.repository_destination), the handler registered
 * for its name runs it, and the answer holds its exports and tables, or its ABAP exception as a SOAP
 * fault. A call with a TID (tRFC) runs only when checkTID allows it, then commits (rolls back when it
 * fails) and answers nothing; ARFC_DEST_CONFIRM with the TID calls confirmTID.
 */
package com.sap.conn.jco.server;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JCoServer
{
	private static final String RFC_NS = "urn:sap-com:document:sap:rfc:functions";

	private final Properties properties;
	private final List<JCoServerErrorListener> errorListeners = new CopyOnWriteArrayList<JCoServerErrorListener>();
	private final List<JCoServerExceptionListener> exceptionListeners = new CopyOnWriteArrayList<JCoServerExceptionListener>();
	private JCoServerTIDHandler tidHandler;
	private DefaultServerHandlerFactory.FunctionHandlerFactory handlerFactory;
	private HttpServer http;

	JCoServer(Properties properties)
	{
		this.properties = properties;
	}

	public void setTIDHandler(JCoServerTIDHandler handler)
	{
		tidHandler = handler;
	}

	public void addServerErrorListener(JCoServerErrorListener listener)
	{
		errorListeners.add(listener);
	}

	public void addServerExceptionListener(JCoServerExceptionListener listener)
	{
		exceptionListeners.add(listener);
	}

	public void setCallHandlerFactory(DefaultServerHandlerFactory.FunctionHandlerFactory factory)
	{
		handlerFactory = factory;
	}

	/** Takes calls and registers the program id at the gateway; a failed registration is thrown. */
	public synchronized void start()
	{
		if (http != null)
			return;
		try
		{
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", this::handle);
			http.setExecutor(Executors.newFixedThreadPool(Integer.parseInt(properties.getProperty("jco.server.connection_count", "1"))));
			http.start();
			gateway("register");
		}
		catch (IOException e)
		{
			stop();
			throw new IllegalStateException("The program id " + properties.getProperty("jco.server.progid")
					+ " cannot be registered at the gateway: " + e.getMessage(), e);
		}
	}

	/** Unregisters the program id (where the gateway still answers) and takes no more calls. */
	public synchronized void stop()
	{
		if (http == null)
			return;
		try
		{
			gateway("unregister");
		}
		catch (IOException e)
		{
		}
		http.stop(0);
		((ExecutorService) http.getExecutor()).shutdown();
		http = null;
	}

	public void release()
	{
		stop();
	}

	private void gateway(String action) throws IOException
	{
		String service = properties.getProperty("jco.server.gwserv");
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + properties.getProperty("jco.server.gwhost") + ":"
				+ (service.startsWith("sapgw") ? "80" + service.substring(5) : service) + "/sap/gateway/" + action + "?progid="
				+ URLEncoder.encode(properties.getProperty("jco.server.progid"), StandardCharsets.UTF_8) + "&address=127.0.0.1:"
				+ http.getAddress().getPort()).openConnection(Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		if (c.getResponseCode() != 200)
			throw new IOException("HTTP " + c.getResponseCode() + " from " + c.getURL());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		JCoServerContext context = null;
		String name = "";
		String answer;
		Throwable failure = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			Node tid = request.getElementsByTagNameNS("*", "TID").item(0);
			Node call = request.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
			while (!(call instanceof Element))
				call = call.getNextSibling();
			name = call.getLocalName();
			context = new JCoServerContext(tid == null ? null : tid.getTextContent().trim());
			answer = "";
			if (name.equals("ARFC_DEST_CONFIRM"))
			{
				if (tidHandler != null)
					tidHandler.confirmTID(context, context.getTID());
			}
			else
				answer = run(context, name, (Element) call);
			answer = "<rfc:" + name + ".Response xmlns:rfc=\"" + RFC_NS + "\">" + answer + "</rfc:" + name + ".Response>";
		}
		catch (AbapException e)
		{
			answer = fault(e.getKey(), e.getMessage());
		}
		catch (Exception | Error e)
		{
			failure = e;
			answer = fault("SYSTEM_FAILURE", String.valueOf(e.getMessage()));
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap-env:Header/><soap-env:Body>" + answer + "</soap-env:Body></soap-env:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(answer.startsWith("<soap-env:Fault>") ? 500 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
		String connection = exchange.getRemoteAddress().toString();
		for (JCoServerErrorListener listener : errorListeners)
		{
			if (failure instanceof Error)
				listener.serverErrorOccurred(this, connection, context, (Error) failure);
		}
		for (JCoServerExceptionListener listener : exceptionListeners)
		{
			if (failure instanceof Exception)
				listener.serverExceptionOccurred(this, connection, context, (Exception) failure);
		}
	}

	/** Runs the call through its handler (a transactional one between checkTID and commit) and returns its answer. */
	private String run(JCoServerContext context, String name, Element call) throws Exception
	{
		JCoFunction function = JCoDestinationManager.getDestination(properties.getProperty("jco.server.repository_destination"))
				.getRepository().getFunction(name);
		function.readRequest(call);
		String tid = tidHandler == null ? null : context.getTID();
		if (tid != null && !tidHandler.checkTID(context, tid))
			return "";
		JCoServerFunctionHandler handler = handlerFactory == null ? null : handlerFactory.getCallHandler(name);
		if (handler == null)
			throw new AbapException("FU_NOT_FOUND", "No handler is registered for function " + name);
		try
		{
			handler.handleRequest(context, function);
		}
		catch (Exception | Error e)
		{
			if (tid != null)
				tidHandler.rollback(context, tid);
			throw e;
		}
		if (tid != null)
			tidHandler.commit(context, tid);
		return context.getTID() == null ? function.writeResponse() : "";
	}

	private static String fault(String key, String text)
	{
		return "<soap-env:Fault><faultcode>soap-env:Server</faultcode><faultstring>" + escape(key) + "</faultstring><detail><Name>"
				+ escape(key) + "</Name><Text>" + escape(text) + "</Text></detail></soap-env:Fault>";
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
