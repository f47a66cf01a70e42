package ObtaNia;

import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * A document or a row: string attributes in the order they were set, looked up without regard to
 * case, and child items. In a name pattern '*' stands for any text.
 */
public class DataItem
{
	private final Vector<String> names = new Vector<String>();
	private final HashMap<String, String> values = new HashMap<String, String>();
	private final Vector children = new Vector();

	public void setAttribute(String name, String value)
	{
		// Only a new name, compared lower-cased, is appended. Setting it again keeps its first
		// position and spelling.
		if (!values.containsKey(name.toLowerCase()))
			names.add(name);
		values.put(name.toLowerCase(), value);
	}

	public String getAttribute(String name)
	{
		return values.get(name.toLowerCase());
	}

	/** The value of the first attribute whose name matches the pattern. */
	public String findAttribute(String pattern, boolean caseSensitive)
	{
		Vector found = getAttributeNames(pattern, caseSensitive);
		// The found name keeps its set spelling; getAttribute lower-cases it for the lookup.
		return found.isEmpty() ? null : getAttribute((String)found.get(0));
	}

	/** The names that match the pattern; all names for a null pattern. */
	public Vector getAttributeNames(String pattern, boolean caseSensitive)
	{
		Vector found = new Vector();
		Pattern regex = pattern == null ? null
			: Pattern.compile(Pattern.quote(pattern).replace("*", "\\E.*\\Q"), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
		// Matches come back in the order their names were first set.
		for (String name : names)
			if (regex == null || regex.matcher(name).matches())
				found.add(name);
		return found;
	}

	public Vector findAttributeNames(String pattern)
	{
		return getAttributeNames(pattern, false);
	}

	public Vector getChildren()
	{
		return children;
	}
}
