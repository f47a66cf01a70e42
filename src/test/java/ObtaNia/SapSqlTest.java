package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

	/** A connection opened behind the licence check with the settings (Name=Value;...). */
	static Connection open(String settings) throws Exception
	{
		MetadataConnection connection = new MetadataConnection("JDBC Driver");
		connection.setProperty("ConnectionType", "SOAP");
		connection.setProperty("RFCUrl", "http://127.0.0.1:" + sap.getPort() + "/sap/bc/soap/rfc");
		connection.setProperty("User", "DEVELOPER");
		connection.setProperty("Password", "Down1oad");
		connection.setProperty("Client", "001");
		for (String setting : settings.split(";", 0))
			if (setting.contains("="))
				connection.setProperty(setting.split("=")[0], setting.split("=", 2)[1]);
		connection.openSession();
		return ConnectionFactory.create(connection);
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
	}
}
