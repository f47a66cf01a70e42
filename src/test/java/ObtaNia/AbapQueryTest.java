package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.SapSystem;

/** ABAP Query through the driver, behind the licence, against the stand-in SAP system over SOAP. */
class AbapQueryTest
{
	static SapSystem sap;

	@TempDir
	static Path location;

	static Connection connection;

	@BeforeAll
	static void start() throws Exception
	{
		sap = SapSystem.start(0, Path.of("stubs/sap-system.txt"));
		connection = open("ConnectionType=SOAP;RFCUrl=http://127.0.0.1:" + sap.getPort() + "/sap/bc/soap/rfc;Location=" + location);
		connection.createStatement().executeQuery("EXEC CreateQuerySchema Query = 'FLIGHTS', UserGroup = '/SAPQUERY/BC', TableName = 'Flights'");
	}

	@AfterAll
	static void stop()
	{
		sap.stop();
	}

	/** A connection opened behind the licence check with the settings (Name=Value;...) and the user DEVELOPER of client 001. */
	static Connection open(String settings) throws Exception
	{
		MetadataConnection session = new MetadataConnection("JDBC Driver");
		for (String setting : (settings + ";User=DEVELOPER;Password=Down1oad;Client=001").split(";"))
			session.setProperty(setting.split("=")[0], setting.split("=", 2)[1]);
		session.openSession();
		return ConnectionFactory.create(session);
	}

	static String carriers(String sql) throws Exception
	{
		return SapSqlTest.column(connection.createStatement().executeQuery(sql), "CARRID");
	}

	@Test
	void createQuerySchemaWritesTheFileThenSelectRunsTheQuery() throws Exception
	{
		ResultSet result = connection.createStatement().executeQuery(
			"EXEC CreateQuerySchema Query = 'FLIGHTS', UserGroup = '/SAPQUERY/BC', TableName = 'LH flights', Variant = 'LUFTHANSA'");
		assertTrue(result.next());
		assertEquals("success", result.getString("Result"));
		assertEquals(location.resolve("LH_flights.rsd").toString(), result.getString("SchemaFile"));
		String schema = Files.readString(location.resolve("LH_flights.rsd"));
		assertTrue(schema.contains("<input name='CARRID' xs:type='string' columnsize='3' other='SP$00001'"), schema);

		ResultSet rows = connection.createStatement().executeQuery("SELECT * FROM Flights");
		assertTrue(rows.next());
		assertEquals(Date.valueOf("2024-01-15"), rows.getObject("FLDATE"));
		assertEquals(422.94, rows.getObject("PRICE"));
		assertEquals("LH,LH,UA", SapSqlTest.column(rows, "CARRID"));
		assertEquals("LH,LH", carriers("SELECT * FROM LH_flights"));
		assertEquals("AA,LH", carriers("SELECT CARRID FROM Flights LIMIT 2"));
		connection.createStatement().executeQuery("EXEC CreateQuerySchema Query = 'FLIGHTS', UserGroup = '/SAPQUERY/BC', TableName = 'Quoted', QueryDescription = 'Ann''s \"own\"'");
		assertEquals("AA,LH,LH,UA", carriers("SELECT * FROM Quoted"));

		SQLException e = assertThrows(SQLException.class, () -> connection.createStatement().executeQuery(
			"EXEC CreateQuerySchema Query = 'FLIGHTS', UserGroup = '/SAPQUERY/BC', Variant = 'WEEKEND'"));
		assertEquals("The specified variant is not available for this query. The available variants are the following: STANDARD, LUFTHANSA.",
			e.getMessage());
	}

	@Test
	void whereOnTheInputFieldsSelectsThroughTheQuerysSelection() throws Exception
	{
		assertEquals("LH,LH", carriers("SELECT CARRID, PRICE FROM Flights WHERE CARRID = 'LH'"));
		assertEquals("AA,UA", carriers("SELECT * FROM Flights WHERE carrid <> 'LH'"));
		assertEquals("UA", carriers("SELECT * FROM Flights WHERE CARRID LIKE 'U%'"));
		assertEquals("LH,LH", carriers("SELECT * FROM Flights WHERE CARRID NOT LIKE '%A'"));
		assertEquals("LH,UA", carriers("SELECT * FROM Flights WHERE CONNID >= '0900'"));
		assertEquals("LH,LH", carriers("SELECT * FROM Flights WHERE Variant = 'LUFTHANSA'"));
		PreparedStatement statement = connection.prepareStatement("SELECT PRICE FROM Flights WHERE CARRID = ?");
		statement.setString(1, "UA");
		ResultSet rows = statement.executeQuery();
		assertTrue(rows.next());
		assertEquals(879.82, rows.getObject("PRICE"));
		assertFalse(rows.next());
	}
}
