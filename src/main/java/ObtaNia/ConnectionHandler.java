package ObtaNia;

/** Receives the events of a SapConnection: data rows, messages, errors and log text. */
public interface ConnectionHandler
{
	void onData(String table, byte[] row);

	/**
	 * The flag is passed as an array, so the handler can set its elements and the caller sees the
	 * change.
	 */
	void forwardCall(byte[] operationName, String operationInput, String operationOutput, String rfcMetadata,
			boolean[] overrideInputExportOut);

	void onMessage(String text);

	void onError(int code, String text);

	void forwardMessage(String text);
}
