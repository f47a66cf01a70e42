package ObtaNia;

import java.io.File;
import java.util.Locale;

/**
 * Base for objects that share a sync mutex, hold at most one pending exception and warning, and
 * expose config properties.
 */
public class SyncableBase
{
	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final char[] EMPTY_CHARS = new char[0];
	public static final byte[] CR_BYTE = new byte[1];
	public static final byte[] LF_BYTE = new byte[1];
	public static final byte[] CRLF_BYTES = new byte[2];
	public static final byte[] CRLF_4_BYTES = new byte[4];

	public static final String LINE_SEPARATOR;
	public static final byte[] LINE_SEPARATOR_BYTES;
	public static final String FILE_SEPARATOR;

	public boolean closed = false;

	/**
	 * Fills the CR and LF byte constants, which are otherwise zero-filled arrays.
	 */
	static
	{
		CR_BYTE[0] = 13;
		LF_BYTE[0] = 10;
		CRLF_BYTES[0] = 13;
		CRLF_BYTES[1] = 10;
		CRLF_4_BYTES[0] = 13;
		CRLF_4_BYTES[1] = 10;
		CRLF_4_BYTES[2] = 13;
		CRLF_4_BYTES[3] = 10;
		// Falls back to CRLF if the system property is absent.
		LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
		LINE_SEPARATOR_BYTES = ByteUtils.toBytes(LINE_SEPARATOR);
		FILE_SEPARATOR = File.separator;
	}

	protected PropertySet propertySet = new PropertySet(false);

	protected Object syncMutex = null;

	protected KeyDataException pendingException = null;

	protected KeyDataException pendingWarning = null;

	protected boolean disposed = false;

	protected SyncableBase(Object syncMutex)
	{
		setSyncMutex(syncMutex);
		setCharsetMode(getDefaultCharsetMode());
	}

	/**
	 * Calls the hook with true only on the first call. Afterwards disposed is always true, even if
	 * the hook throws.
	 */
	public void dispose()
	{
		try
		{
			dispose(!disposed);
		}
		finally
		{
			disposed = true;
		}
	}


	/**
	 * Hook called by {@link #dispose()}. The default implementation does nothing.
	 * 
	 * @param disposing <code>true</code> if this object was not yet disposed.
	 */
	public void dispose(boolean disposing)
	{
	}

	/**
	 * Sets the mutex used as a synchronizer on methods which mutate the <code>Syncable</code> object.
	 * 
	 * @param syncMutex The synchronization mutex for the <code>Syncable</code> object.
	 * @throws KeyDataException if syncMutex is null.
	 */
	public void setSyncMutex(Object syncMutex)
	{
		if (syncMutex == null)
			throw new KeyDataException(202, "Synchronization object cannot be null.");

		this.syncMutex = syncMutex;
	}

	protected int getDefaultCharsetMode()
	{
		Locale locale = Locale.getDefault();
		// A Japanese default locale selects charset mode 1, and every other locale selects 0.
		if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE))
			return 1;

		return 0;
	}

	public void setClosed(boolean closed) throws KeyDataException
	{
	}

	public boolean isUnsupported()
	{
		return false;
	}

	public void setCharsetMode(int charsetMode)
	{
		propertySet.setCharsetMode(charsetMode);
	}

	public int getCharsetMode()
	{
		return propertySet.getCharsetMode();
	}

	public void setEncoding(String propValue)
	{
		propertySet.setEncoding(propValue);
	}

	public String getEncoding()
	{
		return propertySet.getEncoding();
	}

	/**
	 * Only the first exception is kept until it is cleared with null or thrown.
	 * Non-KeyDataException values are wrapped.
	 */
	public void setException(Exception e)
	{
		synchronized (syncMutex)
		{
			if (e == null)
			{
				pendingException = null;
			}
			else if (pendingException == null)
			{
				pendingException = (e instanceof KeyDataException ? ((KeyDataException) e)
						: new KeyDataException(e));
			}
		}
	}

	protected KeyDataException getException()
	{
		return pendingException;
	}

	/**
	 * Throws the pending exception first and clears it. The warning then survives until the next
	 * call.
	 */
	protected void throwPending() throws KeyDataException
	{
		synchronized (syncMutex)
		{
			if (pendingException != null)
			{
				try
				{
					throw pendingException;
				}
				finally
				{
					pendingException = null;
				}
			}
			if (pendingWarning != null)
			{
				try
				{
					throw pendingWarning;
				}
				finally
				{
					pendingWarning = null;
				}
			}
		}
	}

	/* Reads or writes a config property, depending on the request. */
	protected String processConfig(PropertyRequest propReq) throws KeyDataException
	{
		if (propReq.matches("UsePlatformSecurityAPI"))
		{
			if(propReq.isGet())
			{
				// The "UseManagedSecurityAPI" setting is stored as the inverse of the same flag.
				return usePlatformSecurity + "";
			}
			usePlatformSecurity = propReq.getBoolValue();
		} else if (propReq.matches("UseManagedSecurityAPI")) {
			if(propReq.isGet())
			{
				return !usePlatformSecurity + "";
			}
			usePlatformSecurity = !propReq.getBoolValue();
		} else if (propReq.matches("UseFIPSCompliantAPI")) {
			if (propReq.isGet())
				return useFipsCompliant + "";
			useFipsCompliant = propReq.getBoolValue();
			CryptoConfig.setFipsCompliant(useFipsCompliant);
		} else if (propReq.matches("CryptoProvider")) {
			if (propReq.isGet())
				return CryptoConfig.getProvider().getName();
			CryptoConfig.setProvider(propReq.getValue());
		} else if (propReq.matches("charset") || propReq.matches("encoding")) {
			if (propReq.isGet())
				return getEncoding();
			setEncoding(propReq.getValue());
		} else if (propReq.matches("charsetmode")) {
			if (propReq.isGet())
				return getCharsetMode() + "";
			setCharsetMode(propReq.getInt());
		} else {
			throw new KeyDataException(202, "Unknown config property name \"" + propReq.getName() + "\".");
		}

		// Setting a property returns "".
		return "";
	}

	/**
	 * Processes a config request, returning the property's value when it is queried, or throws an
	 * exception if no such property exists.
	 */
	public String getProperty(String name) throws KeyDataException
	{
		return processConfig(new PropertyRequest(name));
	}

	/**
	 * Reports to onStatus(int, String). If error is null, the status always contains the message "OK" and an
	 * id of 0.
	 * 
	 * @param error An exception, or null if no exception.
	 * @see #onStatus(int, String)
	 */
	public void reportStatus(KeyDataException error)
	{
		if (error != null)
		{
			onStatus(error.getCode(), error.getMessage());
		}
		else
		{
			onStatus(0, "OK");
		}
	}

	/**
	 * Indicates the status of the current processing state. Subclasses may override this method.
	 * 
	 * @param id The ID.
	 * @param message The status message.
	 */
	public void onStatus(int id, String message)
	{
	}

	/**
	 * Returns the length of the specified string. This method is equivalent to String.length().
	 * 
	 * @param s The String.
	 * @return The length of the String.
	 */
	public int getLength(String s)
	{
		return s.length();
	}

	/**
	 * Compares two strings lexicographically. This method is equivalent to String.compareTo(String).
	 * 
	 * @param s1, s2 The strings to be compared.
	 * @return A positive, negative or zero integer.
	 */
	public int compareText(String s1, String s2)
	{
		return s1.compareTo(s2);
	}

	/**
	 * Compares two strings lexicographically, ignoring case differences. This method is equivalent to
	 * String.toLowerCase().compareTo(String.toLowerCase()).
	 * 
	 * @param s1, s2 The strings to be compared.
	 * @return A positive, negative or zero integer.
	 */
	public int compareTextIgnoreCase(String s1, String s2)
	{
		return s1.toLowerCase().compareTo(s2.toLowerCase());
	}

	/**
	 * Parses the int at the start of s, with an optional leading sign. If s does not begin with an
	 * int, zero is returned.
	 * 
	 * @param p The string containing an int to be parsed.
	 */
	public int parseLeadingInt(String p)
	{
		// Example: "-42abc" scans to index 3 and parses "-42". "+7" parses "7", because only the
		// minus sign is restored. "-" alone fails to parse and gives 0. Overflow also gives 0.
		int iStart = 0;
		int iNum = 0;
		int i;
		String pTemp;

		if ((p == null) || (p.length() == 0))
		{
			return 0;
		}

		// skip leading sign
		if ('-' == p.charAt(0))
		{
			iStart++;
		}
		else if ('+' == p.charAt(0))
		{
			iStart++;
		}

		// look for end of numeric
		for (i = iStart; (i < p.length()) && (p.charAt(i) >= '0') && (p.charAt(i) <= '9'); i++)
		{
		}

		try
		{
			// make sign adjustment - only if the sign is required
			if ('-' == p.charAt(0))
			{
				iStart--;
			}

			// get the number
			pTemp = ByteUtils.substring(p, iStart, i);
			iNum = Integer.parseInt(pTemp);
		}
		catch (Exception e)
		{
			iNum = 0;
		}

		return iNum;
	}


	public static boolean usePlatformSecurity = true;
	public static boolean useFipsCompliant = false;

	/* static initializer - this block must follow the usePlatformSecurity declaration. */
    static
	{
		String s = System.getProperty("java.vm.name");
		if (s != null && s.equalsIgnoreCase("Dalvik"))
			usePlatformSecurity = false;
	}
}
