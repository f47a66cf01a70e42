/*
 * Replacement for SAP JCo (not SAP software): a destination, the SAP system that its properties
 * name (jco.client.ashost, sysnr, client, user, passwd, lang). Every call goes to the system as
 * SOAP-RFC over HTTP, to http://<ashost>:80<sysnr>/sap/bc/soap/rfc with the client and language
 * in the query string and the user and password as HTTP basic logon; a transactional call
 * carries its TID in the SOAP header. Load balancing (jco.client.mshost) and SNC are refused.
 */
package com.sap.conn.jco;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class JCoDestination
{
	private static final String RFC_NS = "urn:sap-com:document:sap:rfc:functions";

	private final Properties properties;
	private JCoRepository repository;

	JCoDestination(Properties properties)
	{
		this.properties = properties;
	}

	public JCoRepository getRepository()
	{
		if (repository == null)
			repository = new JCoRepository(this);
		return repository;
	}

	/** Logs on and calls RFC_PING. */
	public void ping() throws JCoException
	{
		call("RFC_PING", "", null);
	}

	/** A new transaction id for a transactional call. */
	public String createTID()
	{
		return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
	}

	/** Tells the system that the transactional call with the TID is done with (ARFC_DEST_CONFIRM): it forgets the TID. */
	public void confirmTID(String tid) throws JCoException
	{
		call("ARFC_DEST_CONFIRM", "<TID>" + tid + "</TID>", null);
	}

	private String property(String name)
	{
		return properties.getProperty("jco.client." + name, "");
	}

	/**
	 * Sends the call (the body holds its imports and tables as SOAP-RFC elements) and returns the
	 * element of its answer; an ABAP exception of the system, a refused logon or a failed
	 * connection is thrown.
	 */
	Element call(String function, String body, String tid) throws JCoException
	{
		// JCo can also log on through a message server and with SNC; this stub refuses both, so
		// such a destination fails here with a configuration error.
		String host = property("ashost");
		if (host.length() == 0)
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION",
					"Only logon to an application server (jco.client.ashost) is available, not through a message server");
		if (property("snc_mode").equals("1"))
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION", "SNC is not available");
		String address = host + ":80" + property("sysnr");
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap-env:Header>" + (tid == null ? "" : "<rfc:TID xmlns:rfc=\"" + RFC_NS + "\">" + tid + "</rfc:TID>")
				+ "</soap-env:Header><soap-env:Body><rfc:" + function + " xmlns:rfc=\"" + RFC_NS + "\">" + body + "</rfc:" + function
				+ "></soap-env:Body></soap-env:Envelope>";
		try
		{
			HttpURLConnection http = (HttpURLConnection) new URL("http://" + address + "/sap/bc/soap/rfc?sap-client="
					+ URLEncoder.encode(property("client"), StandardCharsets.UTF_8) + "&sap-language="
					+ URLEncoder.encode(property("lang"), StandardCharsets.UTF_8)).openConnection(Proxy.NO_PROXY);
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			http.setRequestProperty("SOAPAction", "http://www.sap.com/" + function);
			http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
					(property("user") + ":" + property("passwd")).getBytes(StandardCharsets.UTF_8)));
			try (OutputStream out = http.getOutputStream())
			{
				out.write(envelope.getBytes(StandardCharsets.UTF_8));
			}
			int status = http.getResponseCode();
			byte[] answer;
			try (InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream())
			{
				answer = in == null ? new byte[0] : in.readAllBytes();
			}
			String text = new String(answer, StandardCharsets.UTF_8);
			if (status == 401)
				throw new JCoException(JCoException.JCO_ERROR_LOGON_FAILURE, "JCO_ERROR_LOGON_FAILURE", text);
			if (!String.valueOf(http.getContentType()).contains("xml"))
				throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, "JCO_ERROR_SYSTEM_FAILURE", "HTTP " + status + ": " + text);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element result = JCoRecord.children(JCoRecord.child(factory.newDocumentBuilder().parse(
					new ByteArrayInputStream(answer)).getDocumentElement(), "Body")).get(0);
			if (result.getLocalName().equals("Fault"))
			{
				String name = first(result, "Name"), message = first(result, "Text");
				// An ABAP exception of the function comes as a JCoException of group
				// JCO_ERROR_ABAP_EXCEPTION, where JCo throws its AbapException.
				throw new JCoException(JCoException.JCO_ERROR_ABAP_EXCEPTION, name.length() > 0 ? name : first(result, "faultstring"), message);
			}
			return result;
		}
		catch (IOException e)
		{
			throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION",
					"Connection to the SAP system at " + address + " failed: " + e);
		}
		catch (SAXException | ParserConfigurationException e)
		{
			throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, "JCO_ERROR_SYSTEM_FAILURE", "The answer of the SAP system cannot be read: " + e);
		}
	}

	/** The text of the first element of the name under the element, or "". */
	private static String first(Element parent, String name)
	{
		Node node = parent.getElementsByTagNameNS("*", name).item(0);
		return node == null ? "" : node.getTextContent().trim();
	}
}
