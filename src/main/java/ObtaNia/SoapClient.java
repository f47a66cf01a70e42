package ObtaNia;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import javax.net.ssl.SSLSocketFactory;

/**
 * A SOAP 1.1 client over HTTP(S): builds the request from the method and its fields, posts it
 * (directly, through an HTTP proxy, an HTTP tunnel or a SOCKS firewall, from a chosen local
 * address) with the HTTP basic logon of its connector, and reads the response, which it then
 * walks as an XmlNavigator. A SOAP fault is thrown with code 173.
 */
public class SoapClient extends XmlNavigator
{
	private final BaseConnector owner;
	private ConnectionConfig config;
	private ConnectionConfig auth;
	private ConnectionConfig timeouts;
	private ConnectionConfig proxy;
	private ConnectionConfig firewall;
	private final Vector<String[]> fields = new Vector<String[]>();
	private final Vector<ResponseField> responses = new Vector<ResponseField>();
	private String soapAction = "";
	private String namespace = "";
	private String methodName = "";
	private String endpoint = "";
	private String request = "";
	private String faultCode = "";
	private String faultString = "";
	/** 1: field values are XML as they are; 0: they are text to escape. */
	private int fieldFormat = 1;
	/** 0 idle, 1 request built, 2 response read. */
	private int state = 0;

	public SoapClient(BaseConnector owner)
	{
		this.owner = owner;
		// reset sets the defaults, including a 60-second timeout, before any use.
		reset();
	}

	public void reset()
	{
		config = new ConnectionConfig();
		auth = new ConnectionConfig();
		timeouts = new ConnectionConfig();
		proxy = new ConnectionConfig();
		firewall = new ConnectionConfig();
		setTimeout(60);
		preserveWhitespace = false;
		endpoint = "";
		flush();
	}

	/** Forgets the request being built and the last response. */
	public void flush()
	{
		clearRequest();
		responses.clear();
		clearDocument();
		state = 0;
	}

	public void clearRequest()
	{
		fields.clear();
		soapAction = "";
		namespace = "";
		methodName = "";
		faultCode = "";
		faultString = "";
		// The format goes back to 1 with each new request, so a 0 set earlier does not carry over.
		fieldFormat = 1;
	}

	public ConnectionConfig getConfig()
	{
		return config;
	}

	public void setConfig(ConnectionConfig value)
	{
		config = value;
	}

	public ConnectionConfig getAuth()
	{
		return auth;
	}

	public void setAuth(ConnectionConfig value)
	{
		auth = value;
	}

	public ConnectionConfig getTimeouts()
	{
		return timeouts;
	}

	public ConnectionConfig proxy()
	{
		return proxy;
	}

	/** The timeout of connecting and of each read, in seconds (0: none). */
	public void setTimeout(int seconds)
	{
		timeouts.set("Timeout", String.valueOf(seconds));
	}

	public int getState()
	{
		return state;
	}

	/** Sets an option given as Name=Value (PreserveWhitespace keeps white space in values). */
	public void setOption(String option)
	{
		// The first = splits the option, so the value may contain =. An option without = throws
		// StringIndexOutOfBoundsException.
		int at = option.indexOf('=');
		config.set(option.substring(0, at).trim(), option.substring(at + 1).trim());
		preserveWhitespace = StringUtils.toBoolean(config.get("PreserveWhitespace"), false);
	}

	/** Reads or writes a Proxy* or Firewall* property, or RaiseProxyReadErrors. */
	public String processConfig(PropertyRequest request)
	{
		String name = request.getName();
		ConnectionConfig part = config;
		// The prefix matches in any case and is removed, e.g. "proxyServer" reads proxy's
		// "Server". Any other name goes to config.
		if (name.regionMatches(true, 0, "Proxy", 0, 5))
		{
			part = proxy;
			name = name.substring(5);
		}
		else if (name.regionMatches(true, 0, "Firewall", 0, 8))
		{
			part = firewall;
			name = name.substring(8);
		}
		if (request.isGet())
			return part.get(name);
		part.set(name, request.getValue());
		return "";
	}

	public String getLocalHost()
	{
		return config.get("LocalHost");
	}

	public void setLocalHost(String value)
	{
		config.set("LocalHost", value);
	}

	public void setProxyAutoDetect(int autoDetect)
	{
		proxy.setAutoDetect(autoDetect != 0);
	}

	public void setProxyHost(String host)
	{
		proxy.set("Server", host);
	}

	public void setProxyPort(String port)
	{
		proxy.set("Port", port);
	}

	public void setSoapAction(String value)
	{
		soapAction = value;
	}

	public void setTargetNamespace(String value)
	{
		namespace = value;
	}

	public void setMethodName(String value)
	{
		methodName = value;
	}

	public void setEndpoint(String value)
	{
		endpoint = value;
	}

	/** Sets the value format of the fields set next (see fieldFormat). */
	public void setFieldFormat(int format)
	{
		fieldFormat = format;
	}

	public void setField(String name, String value)
	{
		IdocSegment text = new IdocSegment();
		if (fieldFormat == 0)
			text.appendEscaped(value);
		else
			text.setText(value);
		// The value is fixed here by the format in effect at the time, not when the call is made.
		fields.add(new String[] { name, text.getText() });
	}

	public int getResponseCount()
	{
		return responses.size();
	}

	public Vector<ResponseField> getResponseList()
	{
		return responses;
	}

	public void removeResponse(int index)
	{
		responses.removeElementAt(index);
	}

	public String getRequest()
	{
		return request;
	}

	public String getFaultCode()
	{
		return faultCode;
	}

	public String getFaultString()
	{
		return faultString;
	}

	/** Builds the request envelope. */
	public void beginCall()
	{
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		b.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>");
		// The method name, namespace and field names are inserted as they are, without escaping.
		b.append("<m:").append(methodName).append(" xmlns:m=\"").append(namespace).append("\">");
		for (String[] field : fields)
			b.append('<').append(field[0]).append('>').append(field[1]).append("</").append(field[0]).append('>');
		b.append("</m:").append(methodName).append("></SOAP-ENV:Body></SOAP-ENV:Envelope>");
		request = b.toString();
		state = 1;
	}

	/** Posts the request and reads the response. */
	public void endCall()
	{
		// The previous response is cleared first, so a failed call leaves no stale response
		// behind.
		responses.clear();
		clearDocument();
		String[] response;
		try
		{
			response = post(request.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new EncodeException(151, "HTTP error: " + CryptoException.describe(e));
		}
		// The exchange is recorded before the status is checked, so faults and HTTP errors are
		// recorded too.
		record(request, response[1]);
		// "HTTP/1.1 500 Internal Server Error" gives 500.
		int status = StringUtils.parseInt(response[0].split(" ")[1]);
		// A fault in an XML body is thrown as 173 whatever the status, since SOAP faults often
		// come with 500.
		if (response[1].trim().startsWith("<"))
		{
			setInput(response[1]);
			if (exists("/Envelope/Body/Fault"))
			{
				select("/Envelope/Body/Fault/faultcode");
				faultCode = getText();
				select("/Envelope/Body/Fault/faultstring");
				faultString = getText();
				throw new EncodeException(173, "SOAP fault");
			}
		}
		// The error code is the HTTP status when it is 300 or more, and otherwise 151 for a body
		// with no result element. Short non-XML text is added to the message.
		if (status >= 300 || !exists("/Envelope/Body/[1]"))
		{
			String text = response[1].trim();
			throw new EncodeException(status < 300 ? 151 : status, response[0] + (text.length() > 0 && text.length() < 300 && !text.startsWith("<") ? ": " + text : ""));
		}
		select("/Envelope/Body/[1]");
		int count = getChildCount();
		// Child positions start at 1.
		for (int i = 1; i <= count; i++)
		{
			select("/Envelope/Body/[1]/[" + i + "]");
			responses.add(new ResponseField(getLocalName(), getText()));
		}
		state = 2;
	}

	/** Appends the exchange to the connector's RecordToFile, where one is set. */
	private void record(String sent, String received)
	{
		String file = owner.settings.get("RecordToFile");
		// An empty RecordToFile turns recording off.
		if (file.length() == 0)
			return;
		// The file is opened for appending, so the exchanges build up across calls.
		try (OutputStream out = new FileOutputStream(file, true))
		{
			out.write((endpoint + "\r\n" + sent + "\r\n" + received + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new EncodeException(3, "Cannot write to \"" + file + "\": " + e.getMessage());
		}
	}

	/** Posts the body; returns the status line and the response body. */
	private String[] post(byte[] body) throws IOException
	{
		URI uri = URI.create(endpoint);
		boolean tls = "https".equalsIgnoreCase(uri.getScheme());
		String host = uri.getHost();
		int port = uri.getPort() > 0 ? uri.getPort() : tls ? 443 : 80;
		// The timeout is given in seconds but used in ms; 0 means no limit for connecting or for
		// reads.
		int timeout = StringUtils.parseInt(timeouts.get("Timeout")) * 1000;
		String proxyHost = proxy.get("Server");
		int proxyPort = StringUtils.toInt(proxy.get("Port"), 80);
		int firewallType = StringUtils.parseInt(firewall.get("Type"));
		String firewallHost = firewall.get("Host");
		// The default firewall port is 80 for an HTTP tunnel (type 1) and 1080 otherwise.
		int firewallPort = StringUtils.toInt(firewall.get("Port"), firewallType == 1 ? 80 : 1080);
		// Auto-detect replaces the configured proxy with the system selector's first choice. A
		// direct connection has no address, so no proxy is used.
		if (proxy.isAutoDetect() || firewall.isAutoDetect())
		{
			proxyHost = "";
			List<Proxy> found = ProxySelector.getDefault().select(uri);
			if (found.size() > 0 && found.get(0).address() instanceof InetSocketAddress)
			{
				InetSocketAddress a = (InetSocketAddress) found.get(0).address();
				if (found.get(0).type() == Proxy.Type.SOCKS)
				{
					firewallType = 3;
					firewallHost = a.getHostString();
					firewallPort = a.getPort();
				}
				else
				{
					proxyHost = a.getHostString();
					proxyPort = a.getPort();
				}
			}
		}
		// Precedence is SOCKS (type 2 or 3), then tunnel (type 1), then HTTP proxy.
		boolean socks = (firewallType == 2 || firewallType == 3) && firewallHost.length() > 0;
		boolean tunnel = firewallType == 1 && firewallHost.length() > 0;
		boolean viaProxy = !socks && !tunnel && proxyHost.length() > 0;
		Socket socket = socks ? new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewallHost, firewallPort))) : new Socket();
		// Binding to port 0 picks any free local port on the chosen address.
		if (getLocalHost().length() > 0)
			socket.bind(new InetSocketAddress(getLocalHost(), 0));
		String proxyAuth = "";
		// Without a tunnel or proxy, a SOCKS connection passes the host unresolved, so the SOCKS
		// server resolves it.
		if (tunnel)
		{
			socket.connect(new InetSocketAddress(firewallHost, firewallPort), timeout);
			proxyAuth = basic("Proxy-Authorization", firewall.get("User"), firewall.get("Password"));
		}
		else if (viaProxy)
		{
			socket.connect(new InetSocketAddress(proxyHost, proxyPort), timeout);
			String scheme = proxy.get("AuthScheme");
			// A set Authorization value is sent verbatim. Basic logon is built only when
			// AuthScheme is empty or "0".
			if (proxy.get("Authorization").length() > 0)
				proxyAuth = "Proxy-Authorization: " + proxy.get("Authorization") + "\r\n";
			else if (scheme.length() == 0 || scheme.equals("0"))
				proxyAuth = basic("Proxy-Authorization", proxy.get("User"), proxy.get("Password"));
		}
		else
			socket.connect(socks ? InetSocketAddress.createUnresolved(host, port) : new InetSocketAddress(host, port), timeout);
		socket.setSoTimeout(timeout);
		String authority = host + ":" + port;
		// A tunnel always uses CONNECT; an HTTP proxy uses it only for https, and plain http
		// instead sends the full URI.
		if (tunnel || (viaProxy && tls))
		{
			socket.getOutputStream().write(("CONNECT " + authority + " HTTP/1.1\r\nHost: " + authority + "\r\n" + proxyAuth + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			String head = readHead(socket.getInputStream());
			// Any 2xx status opens the tunnel.
			if (!head.matches("HTTP/\\S+ 2\\d\\d[\\s\\S]*"))
				throw new IOException("The proxy refused the tunnel: " + head.split("\r\n")[0]);
			// Proxy credentials go on the CONNECT only, and the POST then uses the path form.
			proxyAuth = "";
			viaProxy = false;
		}
		// TLS is layered over the socket already connected, directly or through the tunnel.
		// autoClose makes closing it close the socket underneath.
		if (tls)
			socket = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
		try
		{
			// Whether auth has a User decides both values, so auth's password is used even when it
			// is empty.
			String user = auth.get("User").length() > 0 ? auth.get("User") : owner.settings.get("User");
			String password = auth.get("User").length() > 0 ? auth.get("Password") : owner.settings.get("Password");
			// An empty path becomes "/" below.
			String target = viaProxy ? uri.toString() : uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
			// Connection: close lets readAllBytes read the body to the end without Content-Length.
			String head = "POST " + (target.length() == 0 ? "/" : target) + " HTTP/1.1\r\nHost: " + authority + "\r\n"
					+ "Content-Type: text/xml; charset=utf-8\r\nSOAPAction: \"" + soapAction + "\"\r\n"
					+ (user.length() > 0 ? basic("Authorization", user, password) : "") + proxyAuth
					+ "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
			OutputStream out = socket.getOutputStream();
			out.write(head.getBytes(StandardCharsets.UTF_8));
			out.write(body);
			out.flush();
			InputStream in = socket.getInputStream();
			String responseHead = readHead(in);
			byte[] content = in.readAllBytes();
			// The header is matched case-insensitively and must follow a CRLF, so the status line
			// itself never matches.
			if (responseHead.toLowerCase().matches("[\\s\\S]*\r\ntransfer-encoding: *chunked[\\s\\S]*"))
				content = unchunk(content);
			// The body is decoded as UTF-8, whatever charset the response declares.
			return new String[] { responseHead.split("\r\n")[0], new String(content, StandardCharsets.UTF_8) };
		}
		finally
		{
			socket.close();
		}
	}

	private static String basic(String header, String user, String password)
	{
		// An empty user gives no header at all.
		if (user.length() == 0)
			return "";
		// For example, user "u" and password "p" encode "u:p" as "dTpw".
		return header + ": Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)) + "\r\n";
	}

	/** Reads the status line and headers, up to the empty line. */
	private static String readHead(InputStream in) throws IOException
	{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0)
		{
			head.write(c);
			// The head is read one byte at a time so that no body bytes are consumed.
			if (c == '\n' && head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n"))
				break;
		}
		if (head.size() == 0)
			throw new IOException("The server closed the connection without a response.");
		return head.toString(StandardCharsets.ISO_8859_1);
	}

	private static byte[] unchunk(byte[] data)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int at = 0;
		while (at < data.length)
		{
			int end = at;
			while (end + 1 < data.length && !(data[end] == '\r' && data[end + 1] == '\n'))
				end++;
			// The chunk size is hex, and extensions after ; are dropped, e.g. "1a;x" gives 26.
			int size = Integer.parseInt(new String(data, at, end - at, StandardCharsets.ISO_8859_1).split(";")[0].trim(), 16);
			// A zero-size chunk ends the body, and any trailers after it are ignored.
			if (size == 0)
				break;
			out.write(data, end + 2, size);
			// This skips the size line's CRLF, the data and its CRLF; "5\r\nhello\r\n0\r\n\r\n"
			// gives "hello".
			at = end + 2 + size + 2;
		}
		return out.toByteArray();
	}
}
