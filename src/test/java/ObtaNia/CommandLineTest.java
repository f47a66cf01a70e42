package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.sap.SAPDriverMain;
import cdata.jdbc.sap.sap2015Daemon;
import cdata.jdbc.sap.sap2015LicenseInstaller;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CommandLineTest
{
	/**
	 * Captures what main prints, restoring the real stream in finally so a failing main cannot
	 * leave later tests writing into this buffer; toString decodes with the platform charset.
	 */
	private static String run(String... args)
	{
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			SAPDriverMain.main(args);
		}
		finally
		{
			System.setOut(console);
		}
		return out.toString();
	}

	@Test
	void nodeIdIsTheSameOnEveryRun()
	{
		// trim drops the line ending; the id must be eight uppercase hex digits and the same on a
		// second run in this JVM.
		String first = run("-nodeid").trim();
		assertTrue(first.matches("[0-9A-F]{8}"), first);
		assertEquals(first, run("-nodeid").trim());
	}

	@Test
	void versionPrintsTheBanner()
	{
		assertTrue(run("-version").contains("SAP 2015 (Build: 15.0.5816.0)"));
	}

	@Test
	void installRefusesAnEmptyAnswerAndAKey()
	{
		// An empty answer is refused before any key check, while a well-formed key is refused with
		// a LicenseException code whose message quotes this machine's node id.
		sap2015LicenseInstaller installer = new sap2015LicenseInstaller();
		installer.setResponseReader(new StringReader("\n"));
		Exception empty = assertThrows(IllegalArgumentException.class, installer::install);
		assertTrue(empty.getMessage().contains("No license key"));

		installer.setResponseReader(new StringReader("ABCD-EFGH-IJKL-MNOP\n"));
		EvaluationException refused = assertThrows(EvaluationException.class, installer::install);
		assertTrue(refused.getCode().startsWith("LicenseException:"));
		assertTrue(refused.getMessage().contains("nodeid: " + LicenseKeyManager.LIC_GETNODEID()));
	}

	@Test
	void daemonAnswersWithAnErrorDocument() throws Exception
	{
		int port;
		// Port 0 on loopback yields a free port, released again so the daemon can bind it; another
		// process could take it in between.
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = probe.getLocalPort();
		}
		sap2015Daemon daemon = new sap2015Daemon();
		CommandLineArgs args = CommandLine.parse(new String[] { "-port", String.valueOf(port), "-connection", "User=a" });
		// runDaemon blocks until stop, so it runs on its own thread; checked exceptions are
		// wrapped because a Runnable cannot throw them.
		Thread running = new Thread(() -> {
			try
			{
				CommandLine.runDaemon(daemon, args, "SAP daemon");
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		running.start();
		try
		{
			HttpURLConnection http = null;
			// Only a refused connection is retried, every 100 ms; the 52nd failure, after about
			// five seconds, fails the test.
			for (int attempt = 0; http == null; attempt++)
			{
				try
				{
					http = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/").openConnection();
					http.getResponseCode();
				}
				catch (ConnectException e)
				{
					http = null;
					if (attempt > 50)
						throw e;
					Thread.sleep(100);
				}
			}
			assertEquals(400, http.getResponseCode());
			assertEquals("application/json;charset=utf-8", http.getContentType());
			// For a 4xx status HttpURLConnection serves the body through getErrorStream, not
			// getInputStream.
			String body = new String(http.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(body.startsWith("{\"error\":{\"code\":"), body);
		}
		finally
		{
			// Stopping in finally keeps a failed assertion from leaving the daemon running; join
			// waits at most five seconds, and isAlive then checks that it exited.
			daemon.stop();
			running.join(5000);
		}
		assertFalse(running.isAlive());
	}
}
