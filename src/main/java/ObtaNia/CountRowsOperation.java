package ObtaNia;

/**
 * Counts the rows of a table that match the criteria (the inputs of ReadRowsOperation, all rows):
 * one row with Count.
 */
public class CountRowsOperation extends AbstractAction
{
	public void execute(ActionContext context) throws EvaluationException
	{
		// The count is the length of the full read, so every matching row is fetched before
		// counting.
		context.setOutput("Count", String.valueOf(context.query(new ReadRowsOperation(), context.getInputs()).length));
		context.pushRow();
	}
}
