package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.sap.SAPDriver;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class JdbcDriverTest
{
	private static final String FUNCTIONS =
		"SELECT ASCII('A'), SPACE(3), REPLACE('abc', 'b', 'x'), NCHAR(66), COT(1), DATEFROMPARTS(2024, 2, 29)";

	/** A connection opened behind the licence check, as the driver hands it out. */
	private static Connection open(String tables)
	{
		MetadataConnection connection = new MetadataConnection("JDBC Driver");
		connection.setProperty("User", "tester");
		connection.setProperty("Tables", tables);
		connection.openSession();
		return ConnectionFactory.create(connection);
	}

	@Test
	void urlsAndPropertiesWithDefaultsAndUrlOverrides() throws SQLException
	{
		Driver driver = DriverManager.getDriver("jdbc:sap:");
		assertTrue(driver.acceptsURL("jdbc:sap:User=a") && driver.acceptsURL("JDBC:SAP:USER=a"));
		assertFalse(driver.acceptsURL("jdbc:sap://host") || driver.acceptsURL("jdbc:oracle:x"));
		assertNotNull(driver.getParentLogger());

		Properties given = new Properties();
		given.setProperty("maxrows", "7");
		given.setProperty("timeout", "9");
		Map<String, String> info = new HashMap<String, String>();
		for (DriverPropertyInfo property : driver.getPropertyInfo("jdbc:sap:MaxRows=5;Read Table Function=Z_READ", given))
			assertNull(info.put(property.name, property.value), property.name + " is listed twice");
		assertEquals(56, info.size());
		assertEquals("5", info.get("maxrows"));
		assertEquals("Z_READ", info.get("readtablefunction"));
		assertEquals("9", info.get("timeout"));
		assertEquals("Classic", info.get("connectiontype"));
		assertEquals("", info.get("user "));
	}

	@Test
	void connectingIsRefusedByTheLicence()
	{
		for (String url : new String[] { "jdbc:sap:", "jdbc:sap:User=a;Password=b;RTK=ABCDEF", "jdbc:sap:ConnectionType=SOAP" })
		{
			SQLException refused = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
			assertTrue(refused.getMessage().startsWith("Could not find a valid license"), refused.getMessage());
		}
		// A session that open() did not start runs nothing.
		Connection unopened = ConnectionFactory.create(new MetadataConnection("JDBC Driver"));
		assertTrue(failure(unopened, "SELECT ASCII('A')").contains("the connection is not open"));
		assertTrue(failure(unopened, "EXEC FunctionCall Function = 'RFC_PING'").contains("the connection is not open"));
	}

	@Test
	void functionsWithoutFromGiveOneTypedRow() throws SQLException
	{
		try (Connection connection = open(""))
		{
			ResultSet rows = connection.createStatement().executeQuery(FUNCTIONS);
			int[] types = { Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.DOUBLE, Types.TIMESTAMP };
			for (int i = 0; i < types.length; i++)
				assertEquals(types[i], rows.getMetaData().getColumnType(i + 1));
			assertTrue(rows.next());
			assertEquals(65, rows.getObject(1));
			assertEquals("   ", rows.getString(2));
			assertEquals("axc", rows.getString(3));
			assertEquals("B", rows.getString(4));
			assertEquals(1 / Math.tan(1), rows.getDouble(5), 1e-12);
			assertEquals(Timestamp.valueOf("2024-02-29 00:00:00"), rows.getTimestamp(6));
			assertFalse(rows.next());

			PreparedStatement statement = connection.prepareStatement(
				"SELECT ASCII(?), SPACE(?) AS s, REPLACE(?, ?, ?), NCHAR(?), COT(?), DATEFROMPARTS(?, ?, ?)");
			Object[] values = { "A", 3, "abc", "b", "x", 66, 1, 2024, 2, 29 };
			for (int i = 0; i < values.length; i++)
				statement.setObject(i + 1, values[i]);
			rows = statement.executeQuery();
			assertEquals("s", rows.getMetaData().getColumnLabel(2));
			assertTrue(rows.next());
			assertEquals(65, rows.getInt(1));
			assertEquals("   ", rows.getString(2));
			assertEquals("axc", rows.getString(3));
			assertEquals("B", rows.getString(4));
			assertEquals(1 / Math.tan(1), rows.getDouble(5), 1e-12);
			assertEquals(Timestamp.valueOf("2024-02-29 00:00:00"), rows.getTimestamp(6));
		}
	}

	@Test
	void functionErrorsComeBackAsSqlErrors() throws SQLException
	{
		try (Connection connection = open(""))
		{
			assertEquals("The function FOO is not supported.", failure(connection, "SELECT FOO(1)"));
			assertEquals("The function FOO is not supported.", failure(connection, "SELECT ASCII(FOO(1))"));
			assertEquals("COT: Unable to cast [x] to number.", failure(connection, "SELECT COT('x')"));
			assertTrue(failure(connection, "SELECT DATEFROMPARTS(2024, 2)").contains("Wrong number of arguments"));
			assertTrue(failure(connection, "SELECT DATEFROMPARTS(2023, 2, 29)").contains("is not a valid date"));
		}
	}

	@Test
	void dateFromPartsWantsThreeParts()
	{
		EvaluationException e = assertThrows(EvaluationException.class,
			() -> new DateFromPartsFunction().evaluate(new String[] { "2024", "2" }));
		assertEquals("You must set three parameters.", e.getMessage());
	}

	@Test
	void sysdatabasesListsTheDatabasesToThoseAllowed() throws SQLException
	{
		Connection connection = open("");
		ResultSet rows = connection.createStatement().executeQuery("SELECT * FROM sysdatabases");
		assertEquals("name", rows.getMetaData().getColumnName(1));
		assertTrue(rows.next());
		assertEquals("SAP", rows.getString("name"));
		assertFalse(rows.next());
		connection.close();
		assertTrue(failure(connection, "SELECT * FROM sysdatabases").contains("the connection is not open"));

		assertEquals("Access denied for user 'tester'.", failure(open("MARA, KNA1"), "SELECT * FROM sysdatabases"));
		assertTrue(open("MARA,sysdatabases").createStatement().executeQuery("SELECT * FROM sysdatabases").next());
	}

	private static String failure(Connection connection, String sql)
	{
		return assertThrows(SQLException.class, () -> connection.createStatement().executeQuery(sql)).getMessage();
	}
}
