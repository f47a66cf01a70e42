package ObtaNia;

import java.util.Hashtable;

/** The options of a command line by lower-case name, each with its value ("" where none). */
public class CommandLineArgs
{
	private final Hashtable<String, String> options = new Hashtable<String, String>();

	void set(String name, String value)
	{
		// A later value replaces an earlier one.
		options.put(name, value);
	}

	public boolean hasOption(String name)
	{
		return options.containsKey(name);
	}

	/** The value of an option that needs one. */
	public String getOption(String name)
	{
		String value = options.get(name);
		// An option given without a value fails here, though hasOption reports it.
		if (StringUtils.isNullOrEmpty(value))
			throw new IllegalArgumentException("The option -" + name + " needs a value.");
		return value;
	}
}
