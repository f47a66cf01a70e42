package ObtaNia;

/**
 * Writes a table's rows to a node's output: writeHeader, writeItem for each row, writeFooter; or,
 * on a failure, writeError.
 */
public interface ResultWriter
{
	void writeHeader(Node node) throws EvaluationException;

	/**
	 * This is called once per row, between writeHeader and writeFooter.
	 */
	void writeItem(Node node, DataItem item) throws EvaluationException;

	void writeFooter(Node node) throws EvaluationException;

	void writeError(Node node, EvaluationException error) throws EvaluationException;
}
