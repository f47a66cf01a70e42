package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.sap.sap2015Daemon;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.SapSystem;

/** SQL through the driver, behind the licence, against the stand-in SAP system over SOAP. */
class SapSqlTest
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

	static String settings(String more)
	{
		return "ConnectionType=SOAP;RFCUrl=http://127.0.0.1:" + sap.getPort() + "/sap/bc/soap/rfc;User=DEVELOPER;Password=Down1oad;Client=001" + more;
	}

	/** A session opened behind the licence check with the settings and more (;Name=Value...). */
	static MetadataConnection session(String more)
	{
		MetadataConnection connection = new MetadataConnection("JDBC Driver");
		for (String setting : settings(more).split(";"))
			connection.setProperty(setting.split("=")[0], setting.split("=", 2)[1]);
		connection.openSession();
		return connection;
	}

	/** The session's connection, as the driver hands it out. */
	static Connection open(String more) throws Exception
	{
		return ConnectionFactory.create(session(more));
	}

	static String column(ResultSet rows, String name) throws Exception
	{
		StringBuilder b = new StringBuilder();
		while (rows.next())
			b.append(b.length() > 0 ? "," : "").append(rows.getString(name));
		return b.toString();
	}

	@Test
	void execFunctionCallReturnsTheExports() throws Exception
	{
		PreparedStatement call = open("").prepareStatement("EXEC FunctionCall Function = ?");
		call.setString(1, "RFC_GET_SYSTEM_INFO");
		ResultSet rows = call.executeQuery();
		assertTrue(rows.next());
		assertEquals("RFCSI_EXPORT", rows.getString("Table"));
		assertEquals("RFCCHARTYP", rows.getString("Name#2"));
		assertEquals("NSP", rows.getString("Value#7"));
		call.setString(1, "RFC_PING");
		rows = call.executeQuery();
		assertEquals(0, rows.getMetaData().getColumnCount());
		assertFalse(rows.next());
	}

	@Test
	void execGetFieldInfoReturnsTheFieldsOfEachTable() throws Exception
	{
		ResultSet rows = open("").createStatement().executeQuery("EXEC GetFieldInfo Tables = 'SCARR', Tables = 'SPFLI'");
		assertEquals("SCARR,SCARR,SCARR,SCARR,SCARR,SPFLI,SPFLI,SPFLI,SPFLI,SPFLI,SPFLI,SPFLI,SPFLI", column(rows, "Tables"));
	}

	@Test
	void execExecuteAbapReturnsTheListSplitIntoColumns() throws Exception
	{
		ResultSet rows = open("").createStatement().executeQuery(
			"EXEC ExecuteABAP ABAPCode = 'WRITE / ''AA , American Airlines''. WRITE / ''LH , Lufthansa''.'");
		assertTrue(rows.next());
		assertEquals("AA", rows.getString("Column"));
		assertEquals("American Airlines", rows.getString("Column#2"));
		assertTrue(rows.next());
		assertEquals("Lufthansa", rows.getString("Column#2"));
		assertFalse(rows.next());
		rows = open("").createStatement().executeQuery("EXEC ExecuteABAP ABAPCode = 'REPORT ZT.'");
		assertEquals(0, rows.getMetaData().getColumnCount());
		assertFalse(rows.next());
	}

	@Test
	void selectStarReturnsEveryRowTypedFromTheDictionary() throws Exception
	{
		ResultSet rows = open("").createStatement().executeQuery("SELECT * FROM SFLIGHT");
		assertEquals(Types.DATE, rows.getMetaData().getColumnType(4));
		assertTrue(rows.next());
		assertEquals(Date.valueOf("2024-01-15"), rows.getObject("FLDATE"));
		assertEquals(new BigDecimal("422.94"), rows.getObject("PRICE"));
		assertEquals(385, rows.getObject("SEATSMAX"));
		assertEquals("LH,LH,UA", column(rows, "CARRID"));
		rows = open("").createStatement().executeQuery("SELECT * FROM scarr");
		assertEquals("AA,LH,SQ,UA", column(rows, "CARRID"));
		rows = open("").createStatement().executeQuery("SELECT DEPTIME FROM SPFLI");
		assertTrue(rows.next());
		assertEquals(Time.valueOf("11:00:00"), rows.getObject(1));
	}

	@Test
	void whereWithParametersReadsOnlyTheMatchingRows() throws Exception
	{
		PreparedStatement select = open("").prepareStatement("SELECT CARRID, CITYFROM FROM SPFLI WHERE CARRID = ? AND CITYTO LIKE ?");
		select.setString(1, "LH");
		select.setString(2, "NEW%");
		ResultSet rows = select.executeQuery();
		assertEquals(2, rows.getMetaData().getColumnCount());
		assertTrue(rows.next());
		assertEquals("FRANKFURT", rows.getString("CITYFROM"));
		assertFalse(rows.next());
	}

	@Test
	void theWhereClauseBecomesSapCriteria() throws Exception
	{
		MetadataConnection connection = new MetadataConnection();
		QueryContext query = QueryEngine.parse(connection,
			"SELECT CARRID AS airline FROM SFLIGHT WHERE (FLDATE = '2024-01-16' OR CARRID IN ('AA', ?)) AND CURRENCY <> 'it''s'");
		query.params.get(0).value = "UA";
		ColumnMeta date = new ColumnMeta();
		date.set("ColumnName", "FLDATE");
		date.set("DataType", "date");
		query.columns.add(date);
		assertEquals("( ( ( FLDATE = '20240116' ) OR ( CARRID IN ( 'AA', 'UA' ) ) ) AND ( CURRENCY <> 'it''s' ) )",
			new SapQueryInfoProvider().getFunctionValue(SapQueryInfoProvider.criteriaKey, query));
	}

	@Test
	void limitOffsetAndCountPageThroughATableLargerThanAPage() throws Exception
	{
		Connection connection = open(";Pagesize=2");
		ResultSet rows = connection.createStatement().executeQuery("SELECT CONNID FROM SFLIGHT LIMIT 3 OFFSET 1");
		assertEquals("0400,2402,0941", column(rows, "CONNID"));
		rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM SFLIGHT");
		assertEquals("4", column(rows, "COUNT(*)"));
		rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM SCARR WHERE CURRCODE = 'USD'");
		assertEquals("2", column(rows, "COUNT(*)"));
	}

	@Test
	void aReadWithoutARowLimitKeepsTheConnectionsSessionForItsNextPage() throws Exception
	{
		MetadataConnection session = session(";Pagesize=2;MaxRows=-1");
		QueryContext query = QueryEngine.parse(session, "SELECT CONNID FROM SFLIGHT");
		ActionContext page = new ActionContext(new Properties());
		page.setService("language.service", new LanguageService(session, query, new SapQueryInfoProvider()));
		page.setInput("table", "SFLIGHT");
		new SapTableReader().open(page);
		assertEquals("2", page.getRows().get(1).get("rows@next"));
		assertNotNull(ReadRowsOperation.reads.remove(session.getId()));
	}

	@Test
	void aColumnOrTableTheSystemLacksFailsClearly() throws Exception
	{
		Connection connection = open("");
		SQLException e = assertThrows(SQLException.class, () -> connection.createStatement().executeQuery("SELECT CARRID, SEATS FROM SFLIGHT"));
		assertEquals("Unknown column: SEATS.", e.getMessage());
		e = assertThrows(SQLException.class, () -> connection.createStatement().executeQuery("SELECT * FROM ZFLIGHTS"));
		assertEquals("The table ZFLIGHTS does not exist.", e.getMessage());
	}

	@Test
	void metadataListsTheTablesTheTablesPropertyAllowsAndTheirColumns() throws Exception
	{
		DatabaseMetaData all = open("").getMetaData();
		assertEquals("SCARR,SPFLI,SFLIGHT,DD02L", column(all.getTables(null, null, "%", null), "TABLE_NAME"));
		ResultSet columns = all.getColumns(null, null, "SPFLI", "DEP%");
		assertTrue(columns.next());
		assertEquals("DEPTIME", columns.getString("COLUMN_NAME"));
		assertEquals(Types.TIME, columns.getInt("DATA_TYPE"));
		assertFalse(columns.next());

		Connection some = open(";Tables=SCARR,SPFLI");
		assertEquals("SCARR,SPFLI", column(some.getMetaData().getTables(null, null, "%", null), "TABLE_NAME"));
		assertThrows(SQLException.class, () -> some.createStatement().executeQuery("SELECT * FROM SFLIGHT"));

		ActionContext operation = new ActionContext(new Properties());
		operation.setInput(MetadataConnection.connectionStringName, settings(";Tables=SCARR,SPFLI"));
		operation.setInput("tablename", "SP%");
		new GetTablesCommand().execute(operation);
		assertEquals(1, operation.getRows().size());
		assertEquals("SPFLI", operation.getRows().get(0).get("TABLE_NAME"));
	}

	@Test
	void theDaemonServesTheTablesAsAtomAndJsonAndRefusesWithoutALicence() throws Exception
	{
		int port;
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = probe.getLocalPort();
		}
		sap2015Daemon daemon = new sap2015Daemon()
		{
			@Override
			protected Connection open() throws Exception
			{
				return SapSqlTest.open("");
			}
		};
		daemon.start(port, settings(""));
		try
		{
			assertTrue(get(port, "/").contains("\"SCARR\", \"SPFLI\", \"SFLIGHT\""));
			assertTrue(get(port, "/SCARR").contains("<CARRNAME>American Airlines</CARRNAME>"));
			assertTrue(get(port, "/SPFLI?$format=json").contains("[\"001\",\"LH\",\"2402\",\"FRANKFURT\",\"BERLIN\",\"65\",\"10:30:00\",\"555.0000\"]"));
		}
		finally
		{
			daemon.stop();
		}
		sap2015Daemon refused = new sap2015Daemon();
		refused.start(port, settings(""));
		try
		{
			assertTrue(get(port, "/SCARR").contains("Could not find a valid license"));
		}
		finally
		{
			refused.stop();
		}
	}

	static String get(int port, String path) throws Exception
	{
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		return new String((http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
	}
}
