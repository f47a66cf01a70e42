package ObtaNia;

import java.util.Vector;

/**
 * An event in the queue of an EventQueueWorker: the name of the operation it runs, its type ("log"
 * for the error events the worker queues), its input values and the callback that gets its result.
 */
class QueuedEvent
{
	/** Gets the rows the event's operation output, or null where the operation failed. */
	interface Callback
	{
		void onResult(Vector results);
	}

	final String name;
	final String type;
	final Row input;
	final Callback callback;

	/**
	 * All fields are final, so an event's name, type, input and callback are fixed once it is
	 * built.
	 */
	QueuedEvent(String name, String type, Row input, Callback callback)
	{
		this.name = name;
		this.type = type;
		this.input = input;
		this.callback = callback;
	}
}
