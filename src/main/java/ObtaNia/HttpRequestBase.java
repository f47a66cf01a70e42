package ObtaNia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * An HTTP request on the JDK's HttpURLConnection. Its events go to the on* methods, which do
 * nothing here; subclasses override them.
 */
public class HttpRequestBase
{

	/**
	 * Group 1 is filename or filename*, group 2 the value up to a quote or semicolon: attachment;
	 * filename="a.txt" gives filename and a.txt.
	 */
	private static final Pattern FILE_NAME = Pattern.compile("(filename\\*?)\\s*=\\s*\"?([^\";]*)");

	/** 
	 * Guards the state of actions in progress.
	 */
	protected final Object stateLock = new Object();

	/** 
	 * The URL a response redirects to, while the redirect is being decided and followed.
	 */
	protected String pendingRedirect = null;

	/** 
	 * The body sent (0) and the body received (1).
	 */
	protected Transfer[] transfers = { new Transfer(), new Transfer() };

	private String url = "";

	private String method = "GET";

	private String contentType = "";

	/** 
	 * The body to post, its bytes held one per char.
	 */
	private String postData = "";

	/** 
	 * @param listener Not used here: subclasses take their listener.
	 * @param clientConfig Not used here.
	 */
	public HttpRequestBase(Object listener, Object clientConfig)
	{
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String value)
	{
		url = value;
	}

	public void setContentType(String value)
	{
		contentType = value;
	}

	public void setPostData(String value)
	{
		postData = value;
	}

	public void run()
		throws ErrorCodeException
	{
		// Sends with the method last set, like action 0.
		performAction(0);
	}

	/** 
	 * Runs an action: 0 sends the request with the method last used, 1 sends a GET, 2 posts the
	 * post data, 4 resets the URL, the content type and the post data.
	 * @throws ErrorCodeException Thrown on error.
	 */
	public void performAction(int actionType)
		throws ErrorCodeException
	{
		// 1 and 2 set the method, then send; 4 only resets and sends nothing; any other number
		// sends as 0 does.
		switch (actionType)
		{
			case 1:
				method = "GET";
				break;
			case 2:
				method = "POST";
				break;
			case 4:
				url = "";
				contentType = "";
				postData = "";
				method = "GET";
				return;
		}
		startRequest();
	}

	/** 
	 * Reads or sets a setting; subclasses handle theirs and pass the rest on. No setting is known here.
	 */
	protected String resolveOption(RequestParam field)
		throws ErrorCodeException
	{
		// No setting exists at this level, so every name fails with code 202.
		throw new ErrorCodeException(202, "Unknown config setting \"" + field.name + "\".");
	}

	/** 
	 * Clears what the last request left before a new one starts.
	 */
	protected void markBusy()
	{
		// New Transfer objects, so a length from the last request never feeds this one's
		// percentages.
		pendingRedirect = null;
		transfers = new Transfer[] { new Transfer(), new Transfer() };
	}

	/** 
	 * Sends the request and reads the response, following redirects the listener lets through.
	 * A status of 400 or more is an error.
	 * @throws ErrorCodeException Thrown on error, with the HTTP status or -1 as its code.
	 */
	public void startRequest()
		throws ErrorCodeException
	{
		markBusy();
		boolean success = false;
		// Working copies: a redirect changes target and verb, never url and method.
		String target = url;
		String verb = method;
		try
		{
			onProgress(target, 0, verb, "Sending");
			while (true)
			{
				URL address = new URL(target);
				HttpURLConnection connection = (HttpURLConnection) address.openConnection();
				// Redirects are followed by the loop below, not by the JDK, so the listener can
				// refuse each one.
				connection.setInstanceFollowRedirects(false);
				connection.setRequestMethod(verb);
				onMessage(0, verb + " " + target);
				// Only POST sends a body; ISO-8859-1 turns its chars into bytes one to one.
				byte[] body = verb.equals("POST") ? postData.getBytes(StandardCharsets.ISO_8859_1) : null;
				if (body != null)
				{
					if (contentType.length() > 0)
					{
						connection.setRequestProperty("Content-Type", contentType);
					}
					connection.setDoOutput(true);
					// Fixed-length mode sends Content-Length and streams the body without
					// buffering it.
					connection.setFixedLengthStreamingMode(body.length);
				}
				connection.connect();
				onDetail(1, address.getHost() + ":" + (address.getPort() < 0 ? address.getDefaultPort() : address.getPort()));
				if (body != null)
				{
					transfers[0].length = body.length;
					try (OutputStream out = connection.getOutputStream())
					{
						// The body goes out in 4096-byte chunks, each reported with its offset:
						// 10000 bytes give chunks at 0, 4096 and 8192, the last holding 1808.
						for (int offset = 0; offset < body.length; offset += 4096)
						{
							int count = Math.min(4096, body.length - offset);
							out.write(body, offset, count);
							onData(0, offset, Arrays.copyOfRange(body, offset, offset + count));
						}
					}
					onComplete(0);
				}

				int status = connection.getResponseCode();
				onStatus(status);
				String location = connection.getHeaderField("Location");
				// Only a 3xx with a Location header redirects; Location resolves against the
				// current URL, so relative ones work.
				if (status / 100 == 3 && location != null)
				{
					pendingRedirect = new URL(address, location).toString();
					boolean[] follow = { true };
					onFlags(pendingRedirect, follow);
					if (!follow[0])
					{
						pendingRedirect = null;
					}
				}
				// Headers are reported for redirect responses too, before the redirect is
				// followed.
				reportHeaders(connection);
				if (pendingRedirect != null)
				{
					connection.disconnect();
					target = pendingRedirect;
					pendingRedirect = null;
					// A 307 or 308 keeps the method and body; other redirects turn into a GET.
					if (status != 307 && status != 308)
					{
						verb = "GET";
					}
					continue;
				}

				// -1 when the response gives no Content-Length.
				transfers[1].length = connection.getContentLengthLong();
				// An error status's body comes from the error stream, which can be null; then no
				// data is reported, but onComplete still fires.
				InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
				if (in != null)
				{
					byte[] chunk = new byte[4096];
					long offset = 0;
					for (int count; (count = in.read(chunk)) > 0; offset += count)
					{
						onData(1, offset, Arrays.copyOf(chunk, count));
					}
					in.close();
				}
				onComplete(1);
				String statusText = status + " " + connection.getResponseMessage();
				onProgress(target, 100, verb, statusText);
				// The error is raised only after the body and progress events, so listeners see
				// the whole error response first.
				if (status >= 400)
				{
					onError(status, statusText);
					throw new ErrorCodeException(status, statusText);
				}
				success = true;
				return;
			}
		}
		catch (IOException e)
		{
			ErrorCodeException error = new ErrorCodeException(e);
			onError(error.getCode(), error.getMessage());
			throw error;
		}
		finally
		{
			// Runs on every exit; success is true only once a response under 400 has been read.
			onFinish(success);
		}
	}

	/** 
	 * Reports the response headers, and a file that Content-Disposition names.
	 */
	private void reportHeaders(HttpURLConnection connection)
	{
		// Header 0 is the status line.
		for (int index = 1; connection.getHeaderFieldKey(index) != null; index++)
		{
			String name = connection.getHeaderFieldKey(index);
			String value = connection.getHeaderField(index);
			onHeader(name, value);
			// The pattern is tried on every header, but only a match in Content-Disposition is
			// reported.
			Matcher fileName = FILE_NAME.matcher(value);
			if (name.equalsIgnoreCase("Content-Disposition") && fileName.find())
			{
				// attachment is true when the value starts with "attachment", ignoring case and
				// leading spaces.
				onFileField(name, fileName.group(1), connection.getContentType(), fileName.group(2), value, value.trim().toLowerCase().startsWith("attachment"));
			}
		}
	}

	/**
	 * Empty hooks: subclasses override the events they need.
	 */
	public void onFinish(boolean success)
	{
	}

	public void onError(int statusCode, String statusDesc)
	{
	}

	public void onProgress(String url, int progress, String method, String status)
	{
	}

	public void onFlags(String url, boolean[] flags)
	{
	}

	public void onMessage(int messageCode, String message)
	{
	}

	public void onHeader(String header, String value)
	{
	}

	public void onFileField(String name, String fileFieldName, String contentType, String fileName, String header, boolean attachment)
	{
	}

	public void onStatus(int statusCode)
	{
	}

	public void onData(int target, long offset, byte[] bytes)
	{
	}

	public void onComplete(int target)
	{
	}

	public void onDetail(int detailCode, String detail)
	{
	}

	/** 
	 * One body of a request, sent or received.
	 */
	protected static class Transfer
	{

		/** 
		 * The body's length; -1 when unknown.
		 */
		long length = -1;

		/** 
		 * The percent of the body that lies before offset; -1 when the length is unknown.
		 */
		public int valueAt(long offset)
		{
			// Offset 2048 of a 4096-byte body gives 50; a length of 0 or -1 gives -1.
			return length > 0 ? (int) (offset * 100 / length) : -1;
		}
	}
}
