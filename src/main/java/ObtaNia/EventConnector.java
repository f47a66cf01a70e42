package ObtaNia;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Runs the events of an event queue (see EventQueueWorker): an event names an operation, which runs
 * in a ScriptContext of its own over the connector's settings, with the event's values as inputs.
 */
class EventConnector
{
	/** An operation that events can name, such as context -> new RfcFunctionCall().execute(context). */
	interface Operation
	{
		void execute(ActionContext context) throws Exception;
	}

	/** The operations by lower-case name. */
	final Hashtable<String, Operation> operations = new Hashtable<String, Operation>();
	private final Properties settings;

	EventConnector(Properties settings)
	{
		this.settings = settings;
	}

	void add(String name, Operation operation)
	{
		// Names are stored lower case, so adding a name again in any case replaces the earlier
		// operation.
		operations.put(name.toLowerCase(), operation);
	}

	/** What the events run with: the operations, or null while there is none. */
	Object getRunner()
	{
		return operations.isEmpty() ? null : operations;
	}

	ActionContext createContext(ResultCollector result)
	{
		return new ScriptContext(settings, this, result);
	}

	/** Gives the context the event's values as its inputs, each value of a name in order. */
	void setInput(ActionContext context, Row input)
	{
		for (String name : input.getNames("*"))
		{
			// The first value of a name keeps the name; every later value is set under name + "#".
			for (int i = 0; i < input.getCount(name); i++)
				context.setInput(i == 0 ? name : name + "#", input.getAt(name, i));
		}
	}
}
