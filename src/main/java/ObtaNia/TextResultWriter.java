package ObtaNia;

import java.io.IOException;

/** Base of the JSON text writers: text is built in buffer and goes to the node's output on flush. */
abstract class TextResultWriter
{
	protected StringBuffer buffer = new StringBuffer();

	protected static String escape(String s)
	{
		return JsonEncoder.encode(s);
	}

	protected void flush(Node node) throws EvaluationException
	{
		try
		{
			node.output.write(TextEncoder.toUtf8Bytes(buffer.toString()));
			// The buffer is cleared only after a successful write, so a failed write leaves the
			// text buffered.
			buffer.setLength(0);
		}
		catch (IOException e)
		{
			throw new EvaluationException("rsb:ds_response", CryptoException.getDetails(e));
		}
	}

	/** Appends the JSON error document. */
	public void writeError(Node node, EvaluationException error) throws EvaluationException
	{
		// The error is only appended here; it reaches the output on the next flush.
		buffer.append(JsonEncoder.error(error));
	}
}
