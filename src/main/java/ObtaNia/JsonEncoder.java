package ObtaNia;

/** Encodes text for a JSON string, and writes the JSON error document. */
public class JsonEncoder
{
	public static String encode(String s)
	{
		// Null encodes as empty text, so error() never writes the word null.
		if (s == null)
			return "";
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray())
		{
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20 || c == '\u2028' || c == '\u2029')
				out.append(String.format("\\u%04x", (int)c));
			else
				out.append(c);
		}
		return out.toString();
	}

	public static String error(EvaluationException error)
	{
		return "{\"error\":{\"code\":\"" + encode(error.getCode()) + "\",\"message\":{\"lang\":\"en-US\",\"value\":\""
			+ encode(error.getMessage()) + "\"}}}";
	}
}
