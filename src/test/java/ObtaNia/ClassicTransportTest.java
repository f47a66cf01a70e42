package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.net.BindException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.SapSystem;

/** The operations over the classic transport (JCo) against the stand-in SAP system, compared with SOAP. */
class ClassicTransportTest
{
	static SapSystem sap;

	/** The stand-in answers on port 80NN for system number NN. */
	static SapSystem startOn80NN() throws Exception
	{
		for (int port = 8000; port < 8099; port++)
		{
			try
			{
				return SapSystem.start(port, Path.of("stubs/sap-system.txt"));
			}
			catch (BindException e)
			{
			}
		}
		return SapSystem.start(8099, Path.of("stubs/sap-system.txt"));
	}

	@BeforeAll
	static void start() throws Exception
	{
		sap = startOn80NN();
	}

	@AfterAll
	static void stop()
	{
		sap.stop();
	}

	static ActionContext context(boolean classic, String host, String password)
	{
		Properties p = new Properties();
		p.setProperty("ConnectionType", classic ? "Classic" : "SOAP");
		if (classic)
		{
			p.setProperty("Host", host);
			p.setProperty("SystemNumber", String.valueOf(sap.getPort() - 8000));
		}
		else
			p.setProperty("RFCUrl", "http://127.0.0.1:" + sap.getPort() + "/sap/bc/soap/rfc");
		p.setProperty("User", "DEVELOPER");
		p.setProperty("Password", password);
		p.setProperty("Client", "001");
		return new ActionContext(p);
	}

	interface Job
	{
		void run(ActionContext context) throws Exception;
	}

	/** Runs the job over SOAP and over the classic transport; asserts the same rows and returns them. */
	static String sameRows(Job inputs, Job operation) throws Exception
	{
		String[] rows = new String[2];
		for (int k = 0; k < 2; k++)
		{
			ActionContext c = context(k == 1, "127.0.0.1", "Down1oad");
			inputs.run(c);
			operation.run(c);
			StringBuilder b = new StringBuilder();
			for (Row row : c.getRows())
			{
				for (String name : row.getNames("*"))
				{
					for (int i = 0; i < row.getCount(name); i++)
						b.append(name).append('=').append(row.getAt(name, i)).append(';');
				}
				b.append('\n');
			}
			rows[k] = b.toString();
		}
		assertEquals(rows[0], rows[1]);
		return rows[1];
	}

	@Test
	void functionCallGivesTheSameImportsTablesAndExportsAsOverSoap() throws Exception
	{
		String rows = sameRows(c -> {
			c.setInput("Function", "RFC_ABAP_INSTALL_AND_RUN");
			c.setInput("param:mode", "F");
			c.setInput("InputTableName#", "program");
			c.setInput("InputTableColumn#", "line");
			c.setInput("InputTableValue#", "WRITE / 'one & <two>'.");
			c.setInput("InputTableRow#", "0");
		}, c -> new RfcFunctionCall().execute(c));
		assertTrue(rows.contains("Table=WRITES;Row=0;Column=0;Name=ZEILE;Name=ERRORMESSAGE;Value=one & <two>;"), rows);

		rows = sameRows(c -> c.setInput("Function", "RFC_GET_SYSTEM_INFO"), c -> new RfcFunctionCall().execute(c));
		assertTrue(rows.contains("Value=NSP;") && rows.contains("Table=RFCSI_EXPORT"), rows);
	}

	@Test
	void getFieldInfoGivesTheSameFieldsAsOverSoap() throws Exception
	{
		String rows = sameRows(c -> c.setInput("Tables#", "SFLIGHT"), c -> new GetFieldInfoFunction().execute(c));
		assertTrue(rows.contains("Value=SFLIGHT;Value=FLDATE;"), rows);
	}

	@Test
	void executeAbapGivesTheSameListAsOverSoap() throws Exception
	{
		String rows = sameRows(c -> c.setInput("ABAPCode", "REPORT ZLIST.\r\nWRITE / 'LH , Lufthansa , EUR'."),
				c -> new ExecuteAbapCommand().execute(c));
		assertEquals("Column=LH;Column=Lufthansa;Column=EUR;\n", rows);
	}

	@Test
	void pingAndSystemInformationRunOverTheClassicTransport()
	{
		SapConnection connection = new SapConnection(null, null);
		connection.setConnectionType(1);
		connection.setHost("127.0.0.1");
		connection.setSystemNumber(sap.getPort() - 8000);
		connection.setClient("001");
		connection.setUser("DEVELOPER");
		connection.setPassword("Down1oad");
		assertEquals(0, connection.getState());
		connection.ping();
		assertTrue(connection.isConnected());
		assertEquals(1, connection.getState());
		connection.fetchResult();
		assertTrue(connection.getSystemInfo().toString().contains("System ID: NSP"), connection.getSystemInfo().toString());
		connection.release();
		assertFalse(connection.isConnected());
	}

	@Test
	void aWrongPasswordAnUnknownHostAndAnUnknownFunctionFailWithTheirCause()
	{
		ActionContext logon = context(true, "127.0.0.1", "Other3Client");
		logon.setInput("ABAPCode", "WRITE / 'x'.");
		Exception e = assertThrows(RuntimeFailure.class, () -> new ExecuteAbapCommand().execute(logon));
		assertTrue(e.getMessage().startsWith("JCO_ERROR_LOGON_FAILURE: Logon failed"), e.getMessage());

		ActionContext host = context(true, "nosuchhost.invalid", "Down1oad");
		host.setInput("Function", "RFC_PING");
		e = assertThrows(EncodeException.class, () -> new RfcFunctionCall().execute(host));
		assertTrue(e.getMessage().startsWith("JCO_ERROR_COMMUNICATION") && e.getMessage().contains("nosuchhost.invalid"), e.getMessage());

		ActionContext function = context(true, "127.0.0.1", "Down1oad");
		function.setInput("Function", "Z_NO_SUCH_FUNCTION");
		e = assertThrows(EncodeException.class, () -> new RfcFunctionCall().execute(function));
		assertTrue(e.getMessage().startsWith("FU_NOT_FOUND"), e.getMessage());
	}

	@Test
	void sqlOnTablesTheTableListAndAnAbapQueryGiveTheSameRowsAsOverSoap(@TempDir Path location) throws Exception
	{
		String[] results = new String[2];
		for (int k = 0; k < 2; k++)
		{
			Connection c = AbapQueryTest.open((k == 0 ? "ConnectionType=SOAP;RFCUrl=http://127.0.0.1:" + sap.getPort() + "/sap/bc/soap/rfc"
				: "ConnectionType=Classic;Host=127.0.0.1;SystemNumber=" + (sap.getPort() - 8000)) + ";Location=" + location);
			c.createStatement().executeQuery("EXEC CreateQuerySchema Query = 'FLIGHTS', UserGroup = '/SAPQUERY/BC', TableName = 'Flights" + k + "'");
			results[k] = SapSqlTest.column(c.createStatement().executeQuery("SELECT * FROM SPFLI WHERE CITYFROM = 'FRANKFURT' AND DISTANCE > 1000"), "CONNID")
				+ ";" + SapSqlTest.column(c.getMetaData().getTables(null, null, "S%", null), "TABLE_NAME")
				+ ";" + SapSqlTest.column(c.createStatement().executeQuery("SELECT * FROM Flights" + k + " WHERE CARRID LIKE 'U%' OR CARRID = 'AA'"), "PRICE")
				+ ";" + assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM ZNOTABLE")).getMessage();
		}
		assertEquals(results[0], results[1]);
		assertEquals("0400,0941;SCARR,SPFLI,SFLIGHT;422.94,879.82;The table ZNOTABLE does not exist.", results[1]);
	}
}
