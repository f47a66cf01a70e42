package ObtaNia;

import java.util.Hashtable;

/**
 * Reads connection strings.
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
			if (StringUtils.isBlank(entry))
				continue;
			int at = entry.indexOf('=');
			if (at < 0)
				throw new DriverException("The connection setting '" + entry.trim() + "' has no value.");
			params.put(entry.substring(0, at).trim(), entry.substring(at + 1));
		}
		return params;
	}
}
