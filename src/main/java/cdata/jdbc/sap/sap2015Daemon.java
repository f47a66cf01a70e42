package cdata.jdbc.sap;

import ObtaNia.AtomFeedWriter;
import ObtaNia.ColumnInfo;
import ObtaNia.CryptoException;
import ObtaNia.DataItem;
import ObtaNia.EntitySetJsonWriter;
import ObtaNia.EvaluationException;
import ObtaNia.JsonDataWriter;
import ObtaNia.Node;
import ObtaNia.RequestContext;
import ObtaNia.ResponseContext;
import ObtaNia.ResultWriter;
import ObtaNia.TableInfo;
import ObtaNia.TableRef;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The driver's tables over HTTP on 127.0.0.1. GET / is the service document, one entity set per
 * table; GET /<table> the table's rows as an ATOM feed, or as JSON(P) with $format=json (the
 * function named by $callback). Each request opens its connection through DriverManager with the
 * driver's URL; failures go to the writer's writeError.
 */
public class sap2015Daemon
{
	private static final String ATOM_TYPE = "application/atom+xml;charset=utf-8";
	private static final String CONTAINER = "SAP";

	private final CountDownLatch stopped = new CountDownLatch(1);
	private HttpServer server;
	private String connection;

	public void start(int port, String connection) throws IOException
	{
		this.connection = connection;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop()
	{
		server.stop(0);
		stopped.countDown();
	}

	/** Waits until the daemon is stopped. */
	public void join() throws InterruptedException
	{
		stopped.await();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String table = exchange.getRequestURI().getPath().substring(1);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ResponseContext response = new ResponseContext();
		RequestContext context = new RequestContext(response);
		context.callback = query.getOrDefault("$callback", "");
		Node node = new Node(context, new DataItem(), body);
		try
		{
			if (table.isEmpty())
				writeTables(node, exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("MaxDataServiceVersion"));
			else
				writeRows(node, table, "json".equalsIgnoreCase(query.get("$format")));
		}
		catch (EvaluationException e)
		{
			throw new IOException(e.getDetails(), e);
		}
		node.getItem("_httpheaders").forEach(exchange.getResponseHeaders()::set);
		exchange.sendResponseHeaders(response.getStatus().getCode(), body.size() == 0 ? -1 : body.size());
		exchange.getResponseBody().write(body.toByteArray());
		exchange.close();
	}

	private void writeTables(Node node, String query, String acceptVersion) throws EvaluationException
	{
		EntitySetJsonWriter writer = new EntitySetJsonWriter();
		try (Connection conn = open())
		{
			writer.write(node, query, acceptVersion, tableNames(conn));
		}
		catch (Exception e)
		{
			writer.writeError(node, error(e));
		}
	}

	private void writeRows(Node node, String table, boolean json) throws EvaluationException
	{
		ResultWriter writer = json ? new JsonDataWriter() : new AtomFeedWriter();
		node.getItem("_httpheaders").put("Content-Type", json ? JsonDataWriter.MIME_TYPE : ATOM_TYPE);
		try (Connection conn = open())
		{
			String name = null;
			for (Object listed : tableNames(conn))
				if (((String)listed).equalsIgnoreCase(table))
					name = (String)listed;
			if (name == null)
				throw new EvaluationException("sap2015Daemon", "There is no table named " + table + ".");
			try (Statement statement = conn.createStatement();
				 ResultSet rows = statement.executeQuery("SELECT * FROM " + name))
			{
				ResultSetMetaData meta = rows.getMetaData();
				TableInfo info = new TableInfo();
				for (int i = 1; i <= meta.getColumnCount(); i++)
				{
					ColumnInfo column = new ColumnInfo();
					column.name = meta.getColumnLabel(i);
					column.type = meta.getColumnTypeName(i);
					info.columns.add(column);
				}
				DataItem document = node.getDocument();
				document.setAttribute("odata:title", name);
				document.setAttribute("odata:container", CONTAINER);
				node.context.tableStack.push(new TableRef(info));
				while (rows.next())
				{
					DataItem row = new DataItem();
					for (int i = 1; i <= meta.getColumnCount(); i++)
						row.setAttribute(meta.getColumnLabel(i), rows.getString(i));
					document.getChildren().add(row);
				}
				writer.writeHeader(node);
				for (Object row : document.getChildren())
					writer.writeItem(node, (DataItem)row);
				writer.writeFooter(node);
			}
		}
		catch (Exception e)
		{
			writer.writeError(node, error(e));
		}
	}

	/** The connection of a request, through DriverManager with the daemon's connection string. */
	protected Connection open() throws Exception
	{
		return DriverManager.getConnection("jdbc:sap:" + connection);
	}

	private static Vector tableNames(Connection conn) throws Exception
	{
		Vector names = new Vector();
		try (ResultSet tables = conn.getMetaData().getTables(null, null, "%", null))
		{
			while (tables.next())
				names.add(tables.getString("TABLE_NAME"));
		}
		return names;
	}

	private static EvaluationException error(Exception e)
	{
		if (e instanceof EvaluationException)
			return (EvaluationException)e;
		return new EvaluationException(e.getClass().getSimpleName(), CryptoException.describe(e));
	}

	private static Map<String, String> parseQuery(String query)
	{
		Map<String, String> params = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&"))
			{
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}
}
