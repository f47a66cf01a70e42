/*
 * Stand-in for an SAP system (not SAP software): a small program that answers SOAP-RFC calls over
 * HTTP as an SAP application server does (POST /sap/bc/soap/rfc, sap-client in the query string,
 * HTTP basic logon), from its data file. It listens on 127.0.0.1 only. A transactional call
 * carries its TID in the SOAP header (element TID) and runs once for it.
 *
 * Its gateway (/sap/gateway/) takes the registration of RFC servers by program id (register and
 * unregister, with progid and the server's address) and pushes calls to them: POST
 * /sap/gateway/push?progid=P[&tid=T] with one function element (imports and tables as SOAP-RFC
 * writes them) sends it to the server registered as P and answers with the server's answer. With a
 * TID the call is transactional and, once the server took it, confirmed (ARFC_DEST_CONFIRM).
 *
 *   java -cp target/classes standin.SapSystem <port> <data file>
 *
 * The functions it serves are in SapFunctions.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SapSystem
{
	private static final String RFC_NS = "urn:sap-com:document:sap:rfc:functions";

	/** An ABAP exception raised by a function; the caller gets it as a SOAP fault. */
	public static class AbapException extends Exception
	{
		final String name;

		public AbapException(String name, String text)
		{
			super(text);
			this.name = name;
		}
	}

	/** What a function does with a call. */
	public interface Handler
	{
		void run(Call call) throws AbapException;
	}

	/** A parameter: class (I import, E export, C changing, T table, X exception), name, type, default. */
	static class Param
	{
		final char paramClass;
		final String name;
		/** A structure name, or an ABAP type letter with its length (C30, N6, I, P15.2). */
		final String type;
		final String def;

		Param(String spec)
		{
			String[] p = spec.trim().split(" +");
			paramClass = p[0].charAt(0);
			name = p[1];
			type = p.length > 2 ? p[2] : "";
			def = p.length > 3 ? p[3] : null;
		}

		boolean scalar()
		{
			return type.matches("[CNXP][0-9.]+|[IDTF]");
		}

		int length()
		{
			String digits = type.replaceAll("^.|\\..*$", "");
			return digits.length() == 0 ? (type.equals("D") ? 8 : type.equals("T") ? 6 : 0) : Integer.parseInt(digits);
		}
	}

	/** A function: its interface and its handler. */
	static class Function
	{
		final List<Param> params = new ArrayList<Param>();
		final Handler handler;

		Function(String spec, Handler handler)
		{
			for (String p : spec.split(";"))
			{
				if (p.trim().length() > 0)
					params.add(new Param(p));
			}
			this.handler = handler;
		}
	}

	/** One call: the imports and tables it got; the handler sets the exports and fills the tables. */
	public static class Call
	{
		public final SapData data;
		public final String client;
		public final String language;
		/** The address the system was called on. */
		public final String address;
		final Map<String, String> values = new LinkedHashMap<String, String>();
		final Map<String, Map<String, String>> structures = new LinkedHashMap<String, Map<String, String>>();
		final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();

		Call(SapData data, String client, String language, String address)
		{
			this.data = data;
			this.client = client;
			this.language = language;
			this.address = address;
		}

		/** A scalar import (its default where the caller left it out). */
		public String in(String name)
		{
			return values.getOrDefault(name, "");
		}

		public void out(String name, String value)
		{
			values.put(name, value);
		}

		/** The fields of a structure parameter, to read or to set. */
		public Map<String, String> structure(String name)
		{
			return structures.computeIfAbsent(name, k -> new LinkedHashMap<String, String>());
		}

		/** The rows of a table parameter, to read or to add to. */
		public List<Map<String, String>> table(String name)
		{
			return tables.computeIfAbsent(name, k -> new ArrayList<Map<String, String>>());
		}

		/** A table the function fills: emptied first of what the caller sent. */
		public List<Map<String, String>> result(String name)
		{
			table(name).clear();
			return table(name);
		}
	}

	private final SapData data;
	private final HttpServer server;
	/** The addresses of the RFC servers registered at the gateway, by program id. */
	private final Map<String, String> programs = new ConcurrentHashMap<String, String>();

	private SapSystem(SapData data, int port) throws IOException
	{
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sap/bc/soap/rfc", this::handle);
		server.createContext("/sap/gateway/", this::gateway);
		// A pushed call waits for its server, which reads its function's interface from this system meanwhile.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Starts the system on the port (0: a free one) with the data file. */
	public static SapSystem start(int port, Path dataFile) throws IOException
	{
		return new SapSystem(SapData.load(dataFile), port);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		SapSystem system = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Stand-in SAP system " + system.data.system(0) + " listening on http://127.0.0.1:"
				+ system.getPort() + "/sap/bc/soap/rfc");
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			if (!exchange.getRequestMethod().equals("POST"))
			{
				send(exchange, 405, "text/plain", "Only POST is served.");
				return;
			}
			Map<String, String> query = query(exchange);
			String client = query.getOrDefault("sap-client", data.system(7));
			String[] logon = null;
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (auth != null && auth.startsWith("Basic "))
				logon = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			if (logon == null || logon.length < 2 || !data.logon(client, logon[0], logon[1]))
			{
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SAP NetWeaver Application Server [" + data.system(0) + "/" + client + "]\"");
				send(exchange, 401, "text/plain; charset=utf-8", "Logon failed: name or password is incorrect (repeat logon)");
				return;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement();
			Element request = first(child(envelope, "Body"), null);
			String name = request.getLocalName();
			Call call = new Call(data, client, query.getOrDefault("sap-language", "E"),
					exchange.getLocalAddress().getAddress().getHostAddress());
			try
			{
				Function function = SapFunctions.FUNCTIONS.get(name);
				if (function == null)
					throw new AbapException("FU_NOT_FOUND", "Function module " + name + " not found");
				read(function, request, call);
				Element header = child(envelope, "Header");
				String tid = header == null || child(header, "TID") == null ? null : child(header, "TID").getTextContent().trim();
				// A transactional call runs once for its TID (until ARFC_DEST_CONFIRM): a repeated one only gets its answer.
				if (tid == null || !data.transactions.contains(tid))
				{
					function.handler.run(call);
					if (tid != null)
						data.transactions.add(tid);
				}
				send(exchange, 200, "text/xml; charset=utf-8", envelope("", "<rfc:" + name + ".Response xmlns:rfc=\"" + RFC_NS + "\">"
						+ write(function, call) + "</rfc:" + name + ".Response>"));
			}
			catch (AbapException e)
			{
				send(exchange, 500, "text/xml; charset=utf-8", envelope("", "<soap-env:Fault><faultcode>soap-env:Client</faultcode><faultstring>"
						+ escape(e.name) + "</faultstring><detail><rfc:" + name + ".Exception xmlns:rfc=\"" + RFC_NS + "\"><Name>"
						+ escape(e.name) + "</Name><Text>" + escape(e.getMessage()) + "</Text></rfc:" + name + ".Exception></detail></soap-env:Fault>"));
			}
		}
		catch (Exception e)
		{
			send(exchange, 500, "text/plain; charset=utf-8", "Bad request: " + e);
		}
	}

	/** Reads the imports, structures and tables of the request into the call. */
	private void read(Function function, Element request, Call call) throws AbapException
	{
		for (Param p : function.params)
		{
			Element e = child(request, p.name);
			if (p.paramClass == 'T')
			{
				for (Element item = e == null ? null : first(e, null); item != null; item = next(item))
					call.table(p.name).add(fields(p.type, item));
			}
			else if (p.paramClass == 'I' || p.paramClass == 'C')
			{
				if (!p.scalar())
					call.structures.put(p.name, fields(p.type, e));
				else if (e != null)
					call.out(p.name, plain(p.type.charAt(0), e.getTextContent()));
				else if (p.def != null)
					call.out(p.name, p.def.equals("SY-LANGU") ? call.language : p.def.equals("SPACE") ? "" : p.def.replace("'", ""));
			}
		}
	}

	private Map<String, String> fields(String structure, Element parent) throws AbapException
	{
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (SapData.Field f : SapFunctions.structure(data, structure).fields)
		{
			Element e = parent == null ? null : child(parent, f.name);
			if (e != null)
				row.put(f.name, plain(f.type, e.getTextContent()));
		}
		return row;
	}

	/** Writes the exports and the tables of the call. */
	private String write(Function function, Call call) throws AbapException
	{
		StringBuilder b = new StringBuilder();
		for (Param p : function.params)
		{
			if (p.paramClass == 'E' || p.paramClass == 'C')
			{
				b.append('<').append(p.name).append('>');
				if (p.scalar())
					b.append(escape(format(p.type.charAt(0), p.length(), call.in(p.name))));
				else
					writeFields(b, p.type, call.structure(p.name));
				b.append("</").append(p.name).append('>');
			}
		}
		for (Param p : function.params)
		{
			if (p.paramClass == 'T')
			{
				b.append('<').append(p.name).append('>');
				for (Map<String, String> row : call.table(p.name))
					writeFields(b.append("<item>"), p.type, row).append("</item>");
				b.append("</").append(p.name).append('>');
			}
		}
		return b.toString();
	}

	private StringBuilder writeFields(StringBuilder b, String structure, Map<String, String> values) throws AbapException
	{
		for (SapData.Field f : SapFunctions.structure(data, structure).fields)
			b.append('<').append(f.name).append('>').append(escape(format(f.type, f.length, values.getOrDefault(f.name, ""))))
					.append("</").append(f.name).append('>');
		return b;
	}

	/** A value as SOAP carries it: dates YYYY-MM-DD, times HH:MM:SS, initial values by type, no trailing blanks. */
	private static String format(char type, int length, String value)
	{
		value = value.replaceAll(" +$", "");
		switch (type)
		{
			case 'D':
				value = value.length() == 8 ? value : "00000000";
				return value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6);
			case 'T':
				value = value.length() == 6 ? value : "000000";
				return value.substring(0, 2) + ":" + value.substring(2, 4) + ":" + value.substring(4);
			case 'N':
				return "0".repeat(Math.max(0, length - value.length())) + value;
			case 'I': case 'P': case 'F':
				return value.length() == 0 ? "0" : value;
			default:
				return value;
		}
	}

	/** A value as the system holds it: dates and times without separators. */
	private static String plain(char type, String value)
	{
		return type == 'D' || type == 'T' ? value.replaceAll("[-:]", "") : value;
	}

	static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String envelope(String header, String body)
	{
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap-env:Header>" + header + "</soap-env:Header><soap-env:Body>" + body + "</soap-env:Body></soap-env:Envelope>";
	}

	private static Map<String, String> query(HttpExchange exchange)
	{
		Map<String, String> query = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	/** The gateway: register, unregister and push (see the top of this file). */
	private void gateway(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = query(exchange);
		String action = exchange.getRequestURI().getPath().substring("/sap/gateway/".length());
		String program = query.getOrDefault("progid", "");
		String address = action.equals("push") ? programs.get(program) : query.get("address");
		if (!exchange.getRequestMethod().equals("POST") || !action.matches("register|unregister|push")
				|| (address == null && !action.equals("push")))
			send(exchange, 400, "text/plain", "POST register or unregister with progid and address, or push with progid and the call.");
		else if (address == null)
			send(exchange, 404, "text/plain", "Program " + program + " is not registered.");
		else if (action.equals("register"))
		{
			// Each program id holds one address, so a new registration replaces the earlier one.
			// An SAP gateway instead keeps several servers registered under the same program id
			// and shares the calls among them.
			programs.put(program, address);
			send(exchange, 200, "text/plain", "Program " + program + " registered at " + address);
		}
		else if (action.equals("unregister"))
		{
			programs.remove(program, address);
			send(exchange, 200, "text/plain", "Program " + program + " unregistered");
		}
		else
		{
			String tid = query.get("tid");
			String header = tid == null ? "" : "<TID>" + escape(tid) + "</TID>";
			try
			{
				String[] answer = push(address, header, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
						.replaceFirst("^\\s*<\\?xml[^>]*\\?>", ""));
				if (tid != null && answer[0].equals("200"))
					push(address, header, "<ARFC_DEST_CONFIRM/>");
				send(exchange, Integer.parseInt(answer[0]), "text/xml; charset=utf-8", answer[1]);
			}
			catch (IOException e)
			{
				send(exchange, 502, "text/plain", "Program " + program + " at " + address + " does not answer: " + e);
			}
		}
	}

	/** Sends the call to the RFC server at the address; its HTTP status and answer. */
	private static String[] push(String address, String header, String call) throws IOException
	{
		HttpURLConnection http = (HttpURLConnection) new URL("http://" + address + "/").openConnection(Proxy.NO_PROXY);
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		try (OutputStream out = http.getOutputStream())
		{
			out.write(envelope(header, call).getBytes(StandardCharsets.UTF_8));
		}
		int status = http.getResponseCode();
		try (InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream())
		{
			return new String[] { String.valueOf(status), new String(in.readAllBytes(), StandardCharsets.UTF_8) };
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static Element child(Element parent, String name)
	{
		for (Element e = first(parent, null); e != null; e = next(e))
		{
			if (e.getLocalName().equals(name))
				return e;
		}
		return null;
	}

	private static Element first(Element parent, Node after)
	{
		for (Node n = after == null ? parent.getFirstChild() : after.getNextSibling(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element)
				return (Element) n;
		}
		return null;
	}

	private static Element next(Element e)
	{
		return first(null, e);
	}
}
