package ObtaNia;

import java.util.Properties;

/**
 * The context an event's operation runs in (see EventConnector): execute(name) runs the operation
 * of that name; while the options are enabled, each row it pushes goes to the result.
 */
class ScriptContext extends ActionContext
{
	/** The state of the run. */
	static class State
	{
		final Options options = new Options();
	}

	static class Options
	{
		/** The rows pushed reach the result. */
		boolean enabled = false;
	}

	private final EventConnector connector;
	private final ResultCollector result;
	private final State state = new State();

	ScriptContext(Properties settings, EventConnector connector, ResultCollector result)
	{
		super(settings);
		this.connector = connector;
		this.result = result;
	}

	State getState()
	{
		return state;
	}

	void execute(String name) throws Exception
	{
		// Lookup is by the lower-cased name, so connector.operations must be keyed in lower case.
		EventConnector.Operation operation = connector.operations.get(name.toLowerCase());
		if (operation == null)
			throw new EvaluationException(name, "The operation " + name + " does not exist.");
		operation.execute(this);
	}

	@Override
	public void pushRow()
	{
		super.pushRow();
		// The row collected is the one super.pushRow just appended. It is kept only if the
		// ResultCollector's collecting flag is on as well.
		if (state.options.enabled)
			result.add(getRows().lastElement());
	}
}
