package ObtaNia;

/**
 * A procedure that answers a query inside the driver and sends its result to the session.
 */
public abstract class SysTableProcedure
{
	public abstract void execute(CallContext session, ProcedureCall call, Object[] args) throws SqlException;

	/** Sends the procedure's result to the session. */
	protected void sendResult(CallContext session, ResultSetData result, short status, boolean more)
	{
		// A later call replaces the earlier result, so the session keeps only the last one.
		session.result = result;
	}
}
