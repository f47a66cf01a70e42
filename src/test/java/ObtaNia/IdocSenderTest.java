package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.SapSystem;

/** IdocSender: the IDoc type from the stand-in SAP system or an XSD, sending, and writing it out. */
class IdocSenderTest
{
	static IdocSender fromXsd() throws Exception
	{
		IdocSender sender = new IdocSender(null, null);
		sender.parseSchema(Files.readString(Path.of("stubs/ZFLIGHT01.xsd")));
		return sender;
	}

	static void build(IdocSender sender)
	{
		SegmentNode booking = sender.appendSegment("Z1BOOKING");
		booking.setField("CARRID", "LH");
		booking.setField("FLDATE", "20240116");
		sender.appendSegment("Z2PASSENGER000").setField("NAME", "Ann & Bob");
	}

	@Test
	void importsTheTypeFromTheSystemAndSendsAnIdocSynchronously() throws Exception
	{
		SapSystem sap = SapSystem.start(0, Path.of("stubs/sap-system.txt"));
		try
		{
			IdocSender sender = new IdocSender(null, null);
			sender.setConnectionType(3);
			sender.setRfcUrl("http://127.0.0.1:" + sap.getPort() + "/sap/bc/soap/rfc");
			sender.setUser("DEVELOPER");
			sender.setPassword("Down1oad");
			sender.setClient("001");
			sender.importIdocSchema("ZFLIGHT01", "");
			assertEquals(2, sender.getSegmentCount());
			sender.setCurrentIndex(1);
			assertEquals("Z1PASSENGER", sender.getSegmentName());
			assertEquals(0, sender.getSegmentParentIndex());

			build(sender);
			assertThrows(EncodeException.class, () -> sender.sendIdoc());   // asynchronous over SOAP
			sender.setTransferMode(1);
			sender.sendIdoc();
			assertEquals("0000000000000001", sender.getControlRecord().getDocnum());
			EncodeException e = assertThrows(EncodeException.class, () -> sender.readIdocStatus());
			assertEquals(848, e.getCode());
		}
		finally
		{
			sap.stop();
		}
	}

	@Test
	void sendsAnIdocAsynchronouslyOverTheClassicTransportAndReadsItsStatus() throws Exception
	{
		SapSystem sap = ClassicTransportTest.startOn80NN();
		try
		{
			IdocSender sender = fromXsd();
			sender.setConnectionType(1);
			sender.setHost("127.0.0.1");
			sender.setSystemNumber(sap.getPort() - 8000);
			sender.setUser("DEVELOPER");
			sender.setPassword("Down1oad");
			sender.setClient("001");
			build(sender);
			sender.sendIdoc();
			sender.commitTransaction();
			sender.getControlRecord().setDocnum("1");   // the stand-in numbers the IDocs it receives from 1
			sender.readIdocStatus();
			assertEquals("64 IDoc ready to be transferred to application", sender.getExportData().getStatus() + " "
					+ sender.getExportData().getStatusText());
		}
		finally
		{
			sap.stop();
		}
	}

	@Test
	void importsTheTypeFromAnXsd() throws Exception
	{
		IdocSender sender = fromXsd();
		assertEquals("ZFLIGHT01", sender.getControlRecord().getIdoctyp());
		assertEquals(2, sender.getSegmentCount());
		sender.setCurrentIndex(1);
		assertEquals("Z1PASSENGER 2 0 26 Passenger", sender.getSegmentName() + " " + sender.getSegmentLevel() + " "
				+ sender.getSegmentParentIndex() + " " + sender.getSegmentLength() + " " + sender.getSegmentDescription());
	}

	@Test
	void writesTheIdocAsXmlAndAsAFlatFile(@TempDir Path dir) throws Exception
	{
		IdocSender sender = fromXsd();
		sender.getControlRecord().setTabnam("EDI_DC40");
		sender.getControlRecord().setMestyp("ZFLIGHT");
		build(sender);

		sender.writeIdoc(false);
		String xml = new String(sender.getByteBuffer());
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\" ?><ZFLIGHT><IDOC><EDI_DC40><TABNAM>EDI_DC40</TABNAM>"), xml);
		assertTrue(xml.endsWith("<Z1BOOKING SEGMENT=\"1\"><CARRID>LH</CARRID><FLDATE>20240116</FLDATE><Z1PASSENGER SEGMENT=\"1\">"
				+ "<NAME>Ann &amp; Bob</NAME></Z1PASSENGER></Z1BOOKING></IDOC></ZFLIGHT>"), xml);

		Path file = dir.resolve("idoc.txt");
		Files.writeString(file, "old");
		sender.setStringData(file.toString());
		EncodeException e = assertThrows(EncodeException.class, () -> sender.writeIdoc(true));
		assertEquals(306, e.getCode());
		sender.setOverwrite(true);
		sender.writeIdoc(true);
		List<String> lines = Files.readAllLines(file);
		assertEquals(3, lines.size());
		assertEquals(524, lines.get(0).length());
		assertEquals("EDI_DC40  ", lines.get(0).substring(0, 10));
		assertEquals("ZFLIGHT01", lines.get(0).substring(39, 69).trim());
		// name 30, client 3, number 16, segment and parent number 6 each, level 2, then the data
		assertEquals("Z1BOOKING", lines.get(1).substring(0, 30).trim());
		assertEquals("00000100000001LH     20240116", lines.get(1).substring(49));
		assertEquals("00000200000102Ann & Bob", lines.get(2).substring(49));
	}

	@Test
	void refusesASegmentTheTypeLacksOrOneWithoutItsParent() throws Exception
	{
		IdocSender sender = fromXsd();
		EncodeException e = assertThrows(EncodeException.class, () -> sender.appendSegment("Z1CARGO"));
		assertEquals(845, e.getCode());
		e = assertThrows(EncodeException.class, () -> sender.appendSegment("Z1PASSENGER"));
		assertEquals(845, e.getCode());
		assertEquals(846, assertThrows(EncodeException.class, () -> sender.appendSegment("Z1BOOKING").setField("NAME", "x")).getCode());
	}
}
