package ObtaNia;

/**
 * Unchecked exception carrying a numeric error code and a message. The other coded exceptions of
 * the package (EncodeException, DecodeException, KeyDataException and the rest) are its names.
 */
public class CryptoException extends RuntimeException
{
	private final int code;

	public CryptoException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public CryptoException(Throwable cause)
	{
		// Code -1 marks an exception that wraps another and has no code of its own.
		this(-1, describe(cause));
		initCause(cause);
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * Describes an exception: its message, or its class name where it has none.
	 */
	public static String describe(Throwable e)
	{
		// A null exception describes as empty text.
		if (e == null)
			return "";
		String message = e.getMessage();
		// An empty message also falls back to the class name.
		return message == null || message.length() == 0 ? e.getClass().getName() : message;
	}

	public static String getDetails(Throwable e)
	{
		return describe(e);
	}
}
