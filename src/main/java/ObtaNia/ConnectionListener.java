package ObtaNia;

/**
 * Receives messages and status codes.
 */
public interface ConnectionListener {

	/**
	 * Receives a message together with its code.
	 *
	 * @param messageCode the message code
	 * @param messageText the message text
	 */
	public abstract void handleMessage(int messageCode, String messageText);

	/**
	 * Receives a status code.
	 *
	 * @param statusCode the status code
	 */
	public abstract void handleCode(int statusCode);
}
