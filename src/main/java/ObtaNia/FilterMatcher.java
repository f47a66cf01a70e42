package ObtaNia;

import java.util.regex.Pattern;

/** Matches names against a filter with the wildcards * and ?, ignoring case. */
public class FilterMatcher
{
	public static boolean matches(String name, String filter)
	{
		StringBuilder regex = new StringBuilder();
		// The split keeps each * and ? as its own part and quotes the rest, so a*b? becomes quoted
		// a, .*, quoted b, then a dot.
		for (String part : filter.split("(?=[*?])|(?<=[*?])"))
			regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
	}
}
