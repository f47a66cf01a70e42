package ObtaNia;

/**
 * Ends a read that stopped at its limit: releases the connection that ReadRowsOperation keeps for
 * the read's next page (ConnectionGuid).
 */
public class FinishReadOperation extends AbstractAction
{
	public void execute(ActionContext context)
	{
		// The entry is removed first, so a repeated call finds nothing and releases nothing.
		SapConnection kept = ReadRowsOperation.reads.remove(context.get("ConnectionGuid"));
		if (kept != null)
			kept.release();
	}
}
