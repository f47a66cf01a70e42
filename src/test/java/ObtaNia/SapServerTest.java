package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import standin.SapSystem;

/** SapServer registered at the stand-in SAP system's gateway: pushed calls and IDocs reach its listener. */
class SapServerTest
{
	static final String IDOC = "<IDOC_INBOUND_ASYNCHRONOUS><IDOC_CONTROL_REC_40><item><TABNAM>EDI_DC40</TABNAM><DOCNUM>17</DOCNUM>"
			+ "<IDOCTYP>ZFLIGHT01</IDOCTYP></item></IDOC_CONTROL_REC_40><IDOC_DATA_REC_40><item><SEGNAM>Z1BOOKING</SEGNAM>"
			+ "<DOCNUM>17</DOCNUM><SEGNUM>1</SEGNUM><HLEVEL>1</HLEVEL><SDATA>LH</SDATA></item><item><SEGNAM>Z1PASSENGER</SEGNAM>"
			+ "<DOCNUM>17</DOCNUM><SEGNUM>2</SEGNUM><PSGNUM>1</PSGNUM><HLEVEL>2</HLEVEL><SDATA>Ann</SDATA></item></IDOC_DATA_REC_40>"
			+ "</IDOC_INBOUND_ASYNCHRONOUS>";

	/** Records what the server hands on; answers RFC_ABAP_INSTALL_AND_RUN with its program's lines. */
	static class Listener implements ServerListener
	{
		final List<String> events = new Vector<String>();
		final Set<String> committed = new HashSet<String>();
		SapServer server;

		public void reportError(int code, String message) { events.add("error " + code + " " + message); }
		public void checkTransaction(String tid, boolean[] allow) { events.add("check " + tid); allow[0] = !committed.contains(tid); }
		public void commitTransaction(String tid) { events.add("commit " + tid); committed.add(tid); }
		public void confirmTransaction(String tid) { events.add("confirm " + tid); }
		public void rollbackTransaction(String tid) { events.add("rollback " + tid); }
		public void beginIdoc() { events.add("begin"); }
		public void addIdocHeader(String line) { events.add("header " + line.length() + " " + line.substring(0, 69).replaceAll(" +", " ").trim()); }
		public void addIdocSegment(String line) { events.add("segment " + line); }
		public void endIdoc() { events.add("end"); }

		public void dispatchCall(String function, String tid, String info)
		{
			StringBuilder b = new StringBuilder("call " + function + " " + info);
			for (int i = 0; i < server.getParameterCount(); i++)
				b.append(' ').append(server.getParameterName(i)).append('=').append(server.getParameterValue(i));
			server.selectTable(0);
			server.selectRow(0);
			String line = (String) server.getCellValue(0);
			events.add(b.append(' ').append(server.getTableName()).append('=').append(line).toString());
			server.selectTable(1);
			server.setRowCount(1);
			server.selectRow(0);
			server.setCellValue(0, "ran " + line);
			server.setExportValue(0, "none");
		}
	}

	static String push(SapSystem sap, String program, String tid, String call) throws Exception
	{
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + sap.getPort() + "/sap/gateway/push?progid=" + program
				+ (tid == null ? "" : "&tid=" + tid)).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream())
		{
			out.write(call.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getResponseCode() >= 400 ? http.getErrorStream() : http.getInputStream())
		{
			return http.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void receivesPushedCallsAndIdocsAndRunsATransactionOnce() throws Exception
	{
		SapSystem sap = ClassicTransportTest.startOn80NN();
		Listener listener = new Listener();
		SapServer server = new SapServer(listener, null);
		listener.server = server;
		try
		{
			server.setConnectionType(4);
			server.setHost("127.0.0.1");
			server.setSystemNumber(sap.getPort() - 8000);
			server.setUser("DEVELOPER");
			server.setPassword("Down1oad");
			server.setClient("001");
			server.configure("TransactionMode=Transactional");
			server.connect("ZTEST", "127.0.0.1", "sapgw" + String.valueOf(sap.getPort()).substring(2));
			server.setIdocAsync(true);
			server.registerFunction("RFC_ABAP_INSTALL_AND_RUN", "Run");
			server.setListening(true);

			String answer = push(sap, "ZTEST", null, "<RFC_ABAP_INSTALL_AND_RUN><PROGRAMNAME>ZHELLO</PROGRAMNAME>"
					+ "<PROGRAM><item><LINE>WRITE 'Hi'.</LINE></item></PROGRAM></RFC_ABAP_INSTALL_AND_RUN>");
			assertEquals("call RFC_ABAP_INSTALL_AND_RUN S MODE= PROGRAMNAME=ZHELLO PROGRAM=WRITE 'Hi'.", listener.events.remove(0));
			assertTrue(answer.startsWith("200 ") && answer.contains("<ERRORMESSAGE>none</ERRORMESSAGE>")
					&& answer.contains("<WRITES><item><ZEILE>ran WRITE 'Hi'.</ZEILE></item></WRITES>"), answer);

			assertTrue(push(sap, "ZTEST", "TID1", IDOC).startsWith("200 "));
			assertTrue(push(sap, "ZTEST", "TID1", IDOC).startsWith("200 "));
			assertEquals(List.of("check TID1", "begin", "header 524 EDI_DC40 0000000000000017 ZFLIGHT01",
					"segment Z1BOOKING                        000000000000001700000100000001LH",
					"segment Z1PASSENGER                      000000000000001700000200000102Ann", "end", "commit TID1",
					"confirm TID1", "check TID1", "confirm TID1"), listener.events);

			server.interrupt();   // stops the listening; listening again later takes calls again
			for (int i = 0; server.isListening() && i < 100; i++)
				Thread.sleep(10);
			server.setListening(true);
			Thread.sleep(300);
			assertEquals(List.of("error 301 Interrupted."), listener.events.subList(10, listener.events.size()));
			assertTrue(push(sap, "ZTEST", null, "<RFC_ABAP_INSTALL_AND_RUN><PROGRAM><item><LINE>WRITE 'Hi'.</LINE></item></PROGRAM>"
					+ "</RFC_ABAP_INSTALL_AND_RUN>").startsWith("200 "));
		}
		finally
		{
			server.setListening(false);
			server.disconnect();
		}
		assertTrue(push(sap, "ZTEST", null, "<RFC_PING/>").startsWith("404 "));
		sap.stop();
	}
}
