package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class ResultWritersTest
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ResponseContext response = new ResponseContext();
	private final Node node = new Node(new RequestContext(response), new DataItem(), out);

	private String text()
	{
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The table T000 with the columns MANDT and MTEXT (typed VARCHAR) and two rows. */
	private void writeTable(ResultWriter writer) throws EvaluationException
	{
		TableInfo table = new TableInfo();
		String[][] columns = { { "MANDT", "VARCHAR" }, { "MTEXT", null } };
		for (String[] c : columns)
		{
			ColumnInfo column = new ColumnInfo();
			column.name = c[0];
			column.type = c[1];
			table.columns.add(column);
		}
		node.context.tableStack.push(new TableRef(table));
		node.getDocument().setAttribute("odata:title", "T000");
		node.getDocument().setAttribute("odata:container", "SAP");
		String[][] rows = { { "000", "a<\"b" }, { "001", null } };
		for (String[] r : rows)
		{
			DataItem row = new DataItem();
			row.setAttribute("MANDT", r[0]);
			row.setAttribute("MTEXT", r[1]);
			node.getDocument().getChildren().add(row);
		}
		writer.writeHeader(node);
		for (Object row : node.getDocument().getChildren())
			writer.writeItem(node, (DataItem)row);
		writer.writeFooter(node);
	}

	@Test
	void atomFeedHoldsEachRowWithEscapedAndNullValues() throws Exception
	{
		writeTable(new AtomFeedWriter());
		String feed = text();
		assertTrue(feed.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<T000 xmlns=\"http://www.w3.org/2005/Atom\" "), feed);
		assertTrue(feed.contains("  <element m:type=\"InternalSAPSchema.T000Output\">\r\n    <MANDT>000</MANDT>\r\n    <MTEXT>a&lt;&quot;b</MTEXT>\r\n"), feed);
		assertTrue(feed.contains("<MANDT>001</MANDT>\r\n    <MTEXT m:null=\"true\"/>\r\n  </element>\r\n</T000>"), feed);
		assertEquals(200, response.getStatus().getCode());
	}

	@Test
	void atomFeedWithoutATitleAnswersWithNoContent() throws Exception
	{
		AtomFeedWriter writer = new AtomFeedWriter();
		writer.writeHeader(node);
		writer.writeItem(node, new DataItem());
		writer.writeFooter(node);
		assertEquals("", text());
		assertEquals(204, response.getStatus().getCode());
	}

	@Test
	void jsonDataWritesRowsColumnsAndTypesInTheCallback() throws Exception
	{
		node.context.callback = "app.show<script>";
		writeTable(new JsonDataWriter());
		assertEquals("app.showscript({\"data\":[[\"000\",\"a<\\\"b\"],[\"001\",\"\"]],"
			+ "\"columnnames\":[\"mandt\",\"mtext\"],\"columntypes\":[\"VARCHAR\",\"string\"]})", text());
	}

	@Test
	void serviceDocumentListsTheEntitySets() throws Exception
	{
		new EntitySetJsonWriter().write(node, null, null, new Vector(Arrays.asList("T000", null, "MARA")));
		assertEquals("{\r\n\"d\" : {\r\n\"EntitySets\" : [\r\n\"T000\", \"MARA\"\r\n]\r\n}\r\n}", text());
		assertEquals("2.0", node.getItem("_httpheaders").get("DataServiceVersion"));
	}

	@Test
	void errorsGoOutAsErrorDocuments() throws Exception
	{
		EvaluationException error = new EvaluationException("SQLException", "No <driver>");
		new AtomFeedWriter().writeError(node, error);
		assertEquals(400, response.getStatus().getCode());
		assertEquals("application/xml;charset=utf-8", node.getItem("_httpheaders").get("Content-Type"));
		assertTrue(text().contains("<code>SQLException</code>\r\n  <message xml:lang=\"en-US\">No &lt;driver&gt;</message>"), text());

		out.reset();
		node.context.callback = "cb";
		new JsonDataWriter().writeError(node, error);
		assertEquals("cb({\"error\":{\"code\":\"SQLException\",\"message\":{\"lang\":\"en-US\",\"value\":\"No <driver>\"}}})", text());

		out.reset();
		new EntitySetJsonWriter().writeError(node, error);
		assertEquals("{\"error\":{\"code\":\"SQLException\",\"message\":{\"lang\":\"en-US\",\"value\":\"No <driver>\"}}}", text());
		assertEquals("application/json;charset=utf-8", node.getItem("_httpheaders").get("Content-Type"));
	}
}
