package ObtaNia;

/** What an SAP system reports about itself (RFC_GET_SYSTEM_INFO), with the client and host used. */
public class SystemInfo
{
	private String title = "";
	/**
	 * Slot i is printed under NAMES[i], so the setters' indexes must follow the order of NAMES.
	 */
	private final String[] values = new String[8];
	private static final String[] NAMES = { "Client", "Host", "Character type", "Destination", "Kernel release",
			"IP address", "System ID", "SAP release" };

	/** Sets the first line of the text. */
	public void writeLine(String line)
	{
		title = line;
	}

	public void setClient(String value) { values[0] = value; }
	public void setHost(String value) { values[1] = value; }
	public void setCharType(String value) { values[2] = value; }
	public void setDestination(String value) { values[3] = value; }
	public void setKernelRelease(String value) { values[4] = value; }
	public void setIpAddress(String value) { values[5] = value; }
	public void setSystemId(String value) { values[6] = value; }
	public void setSapRelease(String value) { values[7] = value; }

	/** The first line, then one "Name: value" line for each value that is set. */
	@Override
	public String toString()
	{
		// The title is written with no separator before it; the separators come before each value
		// line.
		StringBuilder b = new StringBuilder(title);
		for (int i = 0; i < NAMES.length; i++)
		{
			// A null or empty value prints no line, so only the title shows for an unset field.
			if (!StringUtils.isNullOrEmpty(values[i]))
				b.append(SyncableBase.LINE_SEPARATOR).append(NAMES[i]).append(": ").append(values[i]);
		}
		return b.toString();
	}
}
