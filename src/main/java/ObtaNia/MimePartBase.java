package ObtaNia;

import java.io.InputStream;

/** 
 * A MIME part: its headers and its content, which is a stream, a file or text, in that order.
 */
public class MimePartBase
	implements Cloneable
{

	private String name = "";

	private String text = "";

	private String path = "";

	private InputStream inputStream = null;

	private String contentType = "";

	private String disposition = "";

	private String fileName = "";

	/** 
	 * Header lines other than Content-Disposition and Content-Type, each ending in CRLF.
	 */
	private String otherHeaders = "";

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name = value;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String value)
	{
		text = value;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String value)
	{
		path = value;
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public void setInputStream(InputStream value)
	{
		inputStream = value;
	}

	public void setContentType(String value)
	{
		contentType = value;
	}

	public void setDisposition(String value)
	{
		disposition = value;
	}

	public void setFileName(String value)
	{
		fileName = value;
	}

	/** 
	 * The part's header lines, each ending in CRLF, built from its disposition, name, file name
	 * and content type.
	 */
	public String getHeaders()
	{
		StringBuffer result = new StringBuffer();
		// The name and file name are written only inside Content-Disposition; with no disposition
		// set, both are left out.
		if (disposition.length() > 0)
		{
			result.append("Content-Disposition: ").append(disposition);
			if (name.length() > 0)
			{
				result.append("; name=\"").append(name).append('"');
			}
			if (fileName.length() > 0)
			{
				result.append("; filename=\"").append(fileName).append('"');
			}
			result.append("\r\n");
		}
		if (contentType.length() > 0)
		{
			result.append("Content-Type: ").append(contentType).append("\r\n");
		}
		// otherHeaders go after the two built lines; each line already ends in CRLF.
		return result.append(otherHeaders).toString();
	}

	/** 
	 * Sets the header lines (CRLF between them): Content-Disposition and Content-Type set the
	 * fields they carry, a file name already set stays unless the disposition names one, and
	 * other lines are kept as they are.
	 */
	public void setHeaders(String headers)
	{
		// Fields that no line sets keep their values; only otherHeaders is rebuilt from scratch.
		otherHeaders = "";
		// Lines are split on CRLF only; a bare LF leaves two headers on one line.
		for (String line : headers.split("\r\n"))
		{
			int colon = line.indexOf(':');
			if (colon < 0)
			{
				// Lines without a colon, empty ones included, are dropped.
				continue;
			}
			String field = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if (field.equalsIgnoreCase("Content-Disposition"))
			{
				// The split is on every ';', so a quoted value that holds ';' is cut there.
				String[] params = value.split(";");
				disposition = params[0].trim();
				for (int i = 1; i < params.length; i++)
				{
					String[] pair = params[i].split("=", 2);
					// Quotes are removed anywhere in the value: filename="a.txt" gives a.txt. A
					// parameter without '=' gives an empty value.
					String paramValue = pair.length > 1 ? pair[1].trim().replace("\"", "") : "";
					if (pair[0].trim().equalsIgnoreCase("name"))
					{
						name = paramValue;
					}
					else if (pair[0].trim().equalsIgnoreCase("filename"))
					{
						fileName = paramValue;
					}
				}
			}
			else if (field.equalsIgnoreCase("Content-Type"))
			{
				contentType = value;
			}
			else
			{
				// The line is kept untrimmed, as received.
				otherHeaders += line + "\r\n";
			}
		}
	}
}
