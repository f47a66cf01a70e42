package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Properties;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.SapSystem;

/** The operations and the SOAP connection against the stand-in SAP system. */
class SoapOperationsTest
{
	static SapSystem sap;

	@BeforeAll
	static void start() throws Exception
	{
		sap = SapSystem.start(0, Path.of("stubs/sap-system.txt"));
	}

	@AfterAll
	static void stop()
	{
		sap.stop();
	}

	/**
	 * Client and password are the only parts that vary, so the logon test can pair one password
	 * with two clients.
	 */
	static ActionContext context(String client, String password)
	{
		Properties p = new Properties();
		p.setProperty("ConnectionType", "SOAP");
		p.setProperty("RFCUrl", "http://127.0.0.1:" + sap.getPort() + "/sap/bc/soap/rfc");
		p.setProperty("User", "DEVELOPER");
		p.setProperty("Password", password);
		p.setProperty("Client", client);
		return new ActionContext(p);
	}

	/**
	 * Joins the repeated values of one column with "|": values "a" and "b" give "a|b"; a column
	 * with no values gives "".
	 */
	static String values(Row row, String name)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < row.getCount(name); i++)
			b.append(i > 0 ? "|" : "").append(row.getAt(name, i));
		return b.toString();
	}

	@Test
	void functionCallReturnsTheSystemInfoExports() throws Exception
	{
		ActionContext c = context("001", "Down1oad");
		c.setInput("Function", "RFC_GET_SYSTEM_INFO");
		new RfcFunctionCall().execute(c);
		Row row = c.getRows().get(0);
		assertEquals("RFCSI_EXPORT", row.get("Table"));
		assertTrue(values(row, "Name").startsWith("RFCPROTO|RFCCHARTYP"));
		assertTrue(values(row, "Value").contains("|NSP|"));
	}

	@Test
	void theLogfileTakesTheMessagesAndRollsPastMaxLogFileSize(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception
	{
		ActionContext c = context("001", "Down1oad");
		// The test expects the "??" to become 00 for the first file and 01 for the next.
		c.setInput("Logfile", dir.resolve("sap??.log").toString());
		c.setInput("MaxLogFileSize", "300");
		c.setInput("Verbosity", "3");
		c.setInput("Function", "RFC_PING");
		new RfcFunctionCall().execute(c);
		String first = java.nio.file.Files.readString(dir.resolve("sap00.log"));
		// The first file is cut at exactly MaxLogFileSize characters and the rest goes to the next
		// file.
		assertEquals(300, first.length());
		assertTrue(first.contains("RFC_PING"));
		assertTrue(java.nio.file.Files.exists(dir.resolve("sap01.log")));
	}

	@Test
	void functionCallTakesImportsAndTableRowsAndReturnsTheTablesRows() throws Exception
	{
		ActionContext c = context("001", "Down1oad");
		c.setInput("Function", "RFC_ABAP_INSTALL_AND_RUN");
		c.setInput("param:mode", "F");
		c.setInput("Filter", "WRI*");
		String[] program = { "WRITE / 'one'.", "WRITE / 'two'." };
		for (int i = 0; i < program.length; i++)
		{
			// Each "#" input adds one more value; the four lists line up by index, so cell i is
			// row i of column line of table program.
			c.setInput("InputTableName#", "program");
			c.setInput("InputTableColumn#", "line");
			c.setInput("InputTableValue#", program[i]);
			c.setInput("InputTableRow#", String.valueOf(i));
		}
		new RfcFunctionCall().execute(c);
		Vector<Row> rows = c.getRows();
		assertEquals(2, rows.size());
		assertEquals("WRITES", rows.get(1).get("Table"));
		// "two|" holds an empty second value after "two".
		assertEquals("two|", values(rows.get(1), "Value"));
	}

	@Test
	void anUnknownFunctionComesBackAsTheSystemsError()
	{
		ActionContext c = context("001", "Down1oad");
		c.setInput("Function", "Z_NO_SUCH_FUNCTION");
		Exception e = assertThrows(EncodeException.class, () -> new RfcFunctionCall().execute(c));
		// The system's exception key ends the message.
		assertTrue(e.getMessage().endsWith("FU_NOT_FOUND"), e.getMessage());
	}

	@Test
	void getFieldInfoReturnsTheFieldsOfEachTable() throws Exception
	{
		ActionContext c = context("001", "Down1oad");
		c.setInput("Tables#", "SCARR");
		c.setInput("Tables#", "SPFLI");
		new GetFieldInfoFunction().execute(c);
		Vector<Row> rows = c.getRows();
		// SCARR gives 5 rows and SPFLI 8, so row 7 is the third of SPFLI.
		assertEquals(5 + 8, rows.size());
		assertEquals("SPFLI", rows.get(7).get("Tables"));
		assertTrue(values(rows.get(7), "Value").startsWith("SPFLI|CONNID|"), values(rows.get(7), "Value"));
	}

	@Test
	void executeAbapSplitsTheListIntoRowsAndColumns() throws Exception
	{
		ActionContext c = context("001", "Down1oad");
		// Each written line becomes a row, split at " , " into its columns.
		c.setInput("ABAPCode", "REPORT ZLIST.\r\nWRITE / 'AA , American Airlines'.\r\nWRITE / 'LH , Lufthansa , EUR'.");
		new ExecuteAbapCommand().execute(c);
		assertEquals("AA|American Airlines", values(c.getRows().get(0), "Column"));
		assertEquals("LH|Lufthansa|EUR", values(c.getRows().get(1), "Column"));
	}

	@Test
	void aWrongPasswordFailsWithTheLogonErrorAndTheClientIsTheOneGiven()
	{
		// This password fails for client 001 but logs on for 002, which shows the Client property
		// reaches the logon.
		ActionContext c = context("001", "Other3Client");
		c.setInput("ABAPCode", "WRITE / 'x'.");
		Exception e = assertThrows(EvaluationException.class, () -> new ExecuteAbapCommand().execute(c));
		assertTrue(e.getMessage().contains("401") && e.getMessage().contains("Logon failed"), e.getMessage());

		ActionContext other = context("002", "Other3Client");
		other.setInput("ABAPCode", "WRITE / 'x'.");
		assertDoesNotThrow(() -> new ExecuteAbapCommand().execute(other));
	}

	@Test
	void pingAndSystemInformationRunOverSoap()
	{
		SapConnection connection = new SapConnection(null, null);
		connection.setConnectionType(3);
		connection.setRfcUrl("http://127.0.0.1:" + sap.getPort() + "/sap/bc/soap/rfc");
		connection.setClient("001");
		connection.setUser("DEVELOPER");
		connection.setPassword("Down1oad");
		connection.ping();
		connection.fetchResult();
		assertTrue(connection.getSystemInfo().toString().contains("System ID: NSP"));
	}
}
