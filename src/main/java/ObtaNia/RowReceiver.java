package ObtaNia;

/**
 * Receives each row a sub-operation outputs (see ActionContext.execute).
 */
public interface RowReceiver
{
	/**
	 * Each row arrives as a ColumnMeta, the type of config items.
	 */
	void readRow(ColumnMeta row) throws EvaluationException;
}
