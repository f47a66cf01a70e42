package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormRequestTest
{
	private HttpServer server;
	private String base;
	private final List<String> seen = new ArrayList<>();

	@BeforeEach
	void start() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/form", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
			// A length of -1 sends no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.createContext("/moved", exchange -> {
			exchange.getResponseHeaders().add("Location", "/file");
			exchange.getResponseHeaders().add("X-Step", "moved");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.createContext("/file", exchange -> {
			exchange.getResponseHeaders().add("X-Step", "file");
			exchange.getResponseHeaders().add("Content-Type", "text/csv");
			exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"rows.csv\"");
			byte[] rows = "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, rows.length);
			exchange.getResponseBody().write(rows);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop()
	{
		server.stop(0);
	}

	@Test
	void postsUrlEncodedAndMultipartFormsAndSendsQueryString(@TempDir Path dir) throws Exception
	{
		FormRequest form = new FormRequest(null, null);
		form.setUrl(base + "/form");
		form.setFormType(0);
		form.addVariable("name", "Jürgen Ö");
		form.addVariable("q", "a&b=c");
		form.submitQueryString();
		// Values are percent-encoded as UTF-8 with spaces as '+' and '&' and '=' escaped; no query
		// string is sent, so the raw query is null.
		assertEquals("POST null application/x-www-form-urlencoded\nname=J%C3%BCrgen+%C3%96&q=a%26b%3Dc", seen.get(0));

		Path file = Files.write(dir.resolve("notes.txt"), "line 1\r\nline 2".getBytes(StandardCharsets.UTF_8));
		form.setFormType(1);
		form.addVariable("upload", "");
		// Index 2 is the third variable added, after name and q.
		form.getVariable(2).setPath(file.toString());
		form.getVariable(2).setFileName("notes.txt");
		form.getVariable(2).setContentType("text/plain");
		form.submitQueryString();
		String sent = seen.get(1);
		// The boundary is quoted in the header and runs from after boundary=" (10 characters) to
		// the quote before the newline.
		String boundary = sent.substring(sent.indexOf("boundary=\"") + 10, sent.indexOf("\"\n"));
		assertTrue(sent.startsWith("POST null multipart/form-data; boundary=\""));
		// Multipart values go raw in UTF-8, file contents verbatim including CRLF, and the closing
		// delimiter ends with "--".
		assertTrue(sent.endsWith("\n--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"name\"\r\n\r\nJürgen Ö\r\n--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"q\"\r\n\r\na&b=c\r\n--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"upload\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ "line 1\r\nline 2\r\n--" + boundary + "--\r\n"), sent);

		// submitMultipart clears the form and returns it to URL-encoded.
		form.submitMultipart();
		assertEquals(0, form.getVariableCount());
		assertEquals(0, form.getFormType());
		ErrorCodeException noVariable = assertThrows(ErrorCodeException.class, () -> form.getVariable(0));
		// Indexing an empty form is refused with code 202.
		assertEquals(202, noVariable.getCode());

		form.setUrl(base + "/form");
		// Type 2 sends the variables as a GET query string with no body or content type.
		form.setFormType(2);
		form.addVariable("a", "1 2");
		form.addVariable("b", "x");
		form.submitQueryString();
		assertEquals("GET a=1+2&b=x null\n", seen.get(2));
	}

	@Test
	void eventsReachTheListenerThroughRedirectsAndErrors()
	{
		List<String> events = new ArrayList<>();
		List<String> files = new ArrayList<>();
		FormListener listener = new FormListener()
		{
			public void fireError(int code, String description) { events.add("error " + code + " " + description); }
			public void fireProgress(String url, int progress, String method) { events.add("progress " + progress + " " + method); }
			public void fireFlags(String url, boolean[] flags) { events.add("redirect " + url.substring(base.length())); }
			public void fireMessage(int code, String message) { events.add("message " + message.replace(base, "")); }
			// The JDK server delivers header names with only the first letter uppercase, so the
			// listener sees "X-step".
			public void fireHeader(String header, String value) { if (header.equals("X-step")) events.add("header " + value); }
			public void fireFileField(String name, String field, String type, String file, String header, boolean attachment) { files.add(name + " " + field + " " + type + " " + file + " " + attachment); }
			public void fireStatus(int code) { events.add("status " + code); }
			public void fireData(int target, long offset, int percent, byte[] bytes) { events.add("data " + target + " " + offset + " " + percent + " " + new String(bytes, StandardCharsets.UTF_8)); }
			public void fireComplete(int target) { events.add("complete " + target); }
			public void fireDetail(int code, String detail) { events.add("detail " + code); }
		};
		FormRequest request = new FormRequest(listener, null);
		request.setUrl(base + "/moved");
		request.run();
		// The redirect is followed automatically; each hop reports message, detail and status, the
		// body goes to target 1 before complete, and progress 0 and 100 bracket the run.
		assertEquals(List.of("progress 0 GET", "message GET /moved", "detail 1", "status 302", "redirect /file",
				"message GET /file", "detail 1", "status 200", "header file", "data 1 0 0 a,b\n1,2\n", "complete 1", "progress 100 GET"), events);
		assertEquals(List.of("Content-disposition filename text/csv rows.csv true"), files);

		events.clear();
		request.setUrl(base + "/none");
		// A 404 is both reported to the listener and thrown.
		ErrorCodeException error = assertThrows(ErrorCodeException.class, request::run);
		assertEquals(404, error.getCode());
		assertEquals("error 404 404 Not Found", events.get(events.size() - 1));
	}
}
