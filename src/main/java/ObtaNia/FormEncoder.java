package ObtaNia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.Vector;

/** 
 * Encodes MIME parts as a multipart body.
 */
class FormEncoder
{

	private Vector parts = new Vector();

	private String boundary = "";

	private String content = "";

	/** 
	 * Seconds allowed to encode; -1 for no limit. The encoder works in memory and never waits.
	 */
	private int timeout = 0;

	/**
	 * Both arguments are ignored.
	 */
	FormEncoder(Object listener, Object clientConfig)
	{
	}

	public void setTimeout(int seconds)
	{
		timeout = seconds;
	}

	/** 
	 * The parts to encode, as a live collection.
	 */
	public Vector getParts()
	{
		return parts;
	}

	public String getBoundary()
	{
		return boundary;
	}

	/** 
	 * The encoded body, its bytes held one per char.
	 */
	public String getContent()
	{
		return content;
	}

	/** 
	 * Runs an action: 4 encodes the parts, 5 resets.
	 */
	public void setState(int state)
		throws ErrorCodeException
	{
		// Any other state does nothing.
		switch (state)
		{
			case 4:
				encode();
				break;
			case 5:
				reset();
				break;
		}
	}

	/** 
	 * Drops the parts and the encoded body.
	 */
	public void reset()
	{
		parts.clear();
		boundary = "";
		content = "";
	}

	private void encode()
		throws ErrorCodeException
	{
		// Each encode draws a new boundary, so getBoundary is only valid for the content of the
		// same encode.
		boundary = "----=_Part_" + UUID.randomUUID().toString().replace("-", "");
		StringBuffer result = new StringBuffer();
		for (Object part : parts)
		{
			result.append("--").append(boundary).append("\r\n");
			// Each part must be a MimePartBase; any other object throws ClassCastException.
			result.append(((MimePartBase) part).getHeaders()).append("\r\n");
			result.append(body((MimePartBase) part)).append("\r\n");
		}
		// The closing delimiter ends in two dashes; with no parts the body is that line alone.
		content = result.append("--").append(boundary).append("--\r\n").toString();
	}

	private static String body(MimePartBase part)
		throws ErrorCodeException
	{
		try
		{
			// The first source present wins: stream, then file path, then text. ISO-8859-1 maps
			// each byte to one char, so binary data survives.
			if (part.getInputStream() != null)
			{
				return new String(part.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			}
			if (part.getPath().length() > 0)
			{
				return new String(Files.readAllBytes(Paths.get(part.getPath())), StandardCharsets.ISO_8859_1);
			}
			return part.getText();
		}
		catch (IOException e)
		{
			// Read failures surface as ErrorCodeException.
			throw new ErrorCodeException(e);
		}
	}
}
