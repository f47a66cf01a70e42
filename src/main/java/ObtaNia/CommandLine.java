package ObtaNia;

import cdata.jdbc.sap.sap2015Daemon;

/**
 * The command line of SAPDriverMain: options are written -name or -name value.
 */
public class CommandLine
{
	public static final String nodeIdOption = "nodeid";
	public static final String versionOption = "version";
	public static final String installOption = "install";

	public static CommandLineArgs parse(String[] args)
	{
		CommandLineArgs parsed = new CommandLineArgs();
		for (int i = 0; i < args.length; i++)
		{
			// Words not taken as an option's value are skipped.
			if (!args[i].startsWith("-"))
				continue;
			// Lower-cased, so names match in any case; a repeated option keeps its last value.
			String name = args[i].substring(1).toLowerCase();
			// A word starting with "-" is never a value: "-port -1" sets port to "" and option "1"
			// to "".
			boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("-");
			parsed.set(name, hasValue ? args[++i] : "");
		}
		return parsed;
	}

	/**
	 * Starts the daemon on 127.0.0.1 at -port over the -connection string and returns when it is
	 * stopped (Ctrl-C or kill stop it through a shutdown hook).
	 */
	public static void runDaemon(sap2015Daemon daemon, CommandLineArgs args, String name) throws Exception
	{
		// A missing -port fails in getOption; a port that is not a number throws
		// NumberFormatException.
		int port = Integer.parseInt(args.getOption("port"));
		daemon.start(port, args.getOption("connection"));
		// The hook is added only after start returns.
		Runtime.getRuntime().addShutdownHook(new Thread(daemon::stop));
		System.out.println(name + " started on 127.0.0.1, port " + port + ".");
		// Blocks until the daemon stops.
		daemon.join();
	}
}
