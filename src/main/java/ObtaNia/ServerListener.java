package ObtaNia;

/**
 * What SapServer hands on: the calls SAP pushes (read and answer them through the server's function
 * model), the IDocs (a control record line, then its segment lines), the transactions of
 * transactional calls, and errors.
 */
public interface ServerListener
{
	void reportError(int sapRC, String errorMsg);

	/** Set allow[0] to run the transaction; it stays false for a TID that ran already. */
	void checkTransaction(String tid, boolean[] allow);

	void commitTransaction(String tid);

	void confirmTransaction(String tid);

	/** info: S synchronous, T transactional (background task). */
	void dispatchCall(String funcName, String tid, String info);

	void rollbackTransaction(String tid);

	void addIdocHeader(String line);

	/**
	 * This is called once for each segment line of the IDoc whose control record was last passed
	 * to addIdocHeader.
	 */
	void addIdocSegment(String segLine);

	void beginIdoc();

	void endIdoc();
}
