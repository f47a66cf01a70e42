package ObtaNia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * The log of a Logfile: one writer per file, each line stamped with the time and the message's
 * verbosity level. Past MaxLogFileSize bytes the log goes on in a new file, where '?' in the name
 * numbers the files; a name without one keeps the one file whole.
 */
public class LogWriter
{
	/**
	 * One writer per path string, kept for the life of the process; two spellings of one file get
	 * two writers.
	 */
	private static final Hashtable<String, LogWriter> writers = new Hashtable<String, LogWriter>();
	/** MaxLogFileSize in bytes; 0 means no limit. Applies to logs opened after it is set. */
	static long maxFileSize = 0;
	private final RollingFileOutputStream out;

	private LogWriter(String path)
	{
		// maxFileSize is read only here, so a later change leaves existing writers alone.
		out = new RollingFileOutputStream(path, maxFileSize, true);
	}

	public static synchronized LogWriter forFile(String path)
	{
		LogWriter writer = writers.get(path);
		if (writer == null)
		{
			writer = new LogWriter(path);
			writers.put(path, writer);
		}
		return writer;
	}

	public synchronized void write(int level, String text)
	{
		// The whole line is written and flushed under the writer's lock, so lines from different
		// threads do not mix.
		String line = DateParser.getDefault().formatNow("s") + " [" + level + "] " + text + SyncableBase.LINE_SEPARATOR;
		try
		{
			out.write(line.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		catch (IOException e)
		{
			// The IOException is reported as DecodeException code 3.
			throw new DecodeException(3, "Cannot write to the log file: " + e.getMessage());
		}
	}
}
