package ObtaNia;

import java.util.Hashtable;
import java.util.List;

/**
 * Reads connection strings, and finds a statement's parameters.
 */
public class ParamLookup
{
	/**
	 * Splits "Name=Value;Name=Value" into its settings; names keep their case, an entry without
	 * "=" is refused.
	 */
	public static Hashtable parseParams(String text) throws DriverException
	{
		Hashtable params = new Hashtable();
		for (String entry : StringUtils.split(text, ";"))
		{
			// Empty entries, such as the one after a trailing ';', are skipped.
			if (StringUtils.isBlank(entry))
				continue;
			int at = entry.indexOf('=');
			if (at < 0)
				throw new DriverException("The connection setting '" + entry.trim() + "' has no value.");
			// The split is at the first '=', so "Key=a=b" gives a=b. The name is trimmed and the
			// value is not.
			params.put(entry.substring(0, at).trim(), entry.substring(at + 1));
		}
		return params;
	}

	/** The parameter of that name (@1, @2, ...), or null. */
	public static ParamValue find(List<ParamValue> params, String name)
	{
		for (ParamValue param : params)
		{
			// The match ignores case, so @P1 finds @p1; the first match wins.
			if (param.name.equalsIgnoreCase(name))
				return param;
		}
		return null;
	}
}
