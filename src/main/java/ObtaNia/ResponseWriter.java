package ObtaNia;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

/**
 * Writes a list of names as one response document (writeHeader, writeItem for each name,
 * writeFooter) with the subclass's content type and data service version as its headers.
 */
public abstract class ResponseWriter
{
	protected StringBuilder out = new StringBuilder();

	protected abstract void writeHeader(String query, String acceptVersion);

	protected abstract void writeItem(String val);

	protected abstract void writeFooter();

	protected abstract String contentType();

	protected abstract String version();

	public void write(Node node, String query, String acceptVersion, Vector names) throws EvaluationException
	{
		writeHeader(query, acceptVersion);
		// Every element of names must be a String, or the cast throws.
		for (Object name : names)
			writeItem((String)name);
		writeFooter();
		// send empties out after writing, so the same writer can start a new document.
		send(node, 200);
	}

	/** Replaces the document with the JSON error document. */
	public void writeError(Node node, EvaluationException error) throws EvaluationException
	{
		// Anything already written by writeHeader or writeItem is dropped, so only the error
		// document is sent.
		out.setLength(0);
		out.append(JsonEncoder.error(error));
		send(node, 400);
	}

	private void send(Node node, int status) throws EvaluationException
	{
		// The node must hold a _httpheaders map. Headers and status are set before the body is
		// written.
		Map<String, String> headers = node.getItem("_httpheaders");
		headers.put("Content-Type", contentType());
		headers.put("DataServiceVersion", version());
		RequestContext.getResponse().getStatus().setCode(status);
		try
		{
			node.output.write(TextEncoder.toUtf8Bytes(out.toString()));
			// This is reached only when the write succeeds.
			out.setLength(0);
		}
		catch (IOException e)
		{
			throw new EvaluationException("rsb:ds_response", CryptoException.getDetails(e));
		}
	}
}
