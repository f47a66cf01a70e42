package ObtaNia;

import java.util.Vector;

/**
 * Background processing of the event queue.
 */
class EventQueueWorker implements Runnable {

	/** The queued events. */
	private Vector queue = null;
	/** Name of the event used to report errors. */
	private String logEventName = null;
	/** Stops the worker when set. */
	public volatile boolean stopped = false;
	/** Runs the queued events. */
	private EventConnector connector;

	/**
	 * Creates the worker.
	 *
	 * @param connector the connector that runs the events
	 * @param queue the queue
	 * @param logEventName the log event name
	 */
	public EventQueueWorker(EventConnector connector, Vector queue, String logEventName)
	{
		this.connector = connector;
		this.queue = queue;
		this.logEventName = logEventName;
	}

	/**
	 * Dequeues and processes eventQueue Events.
	 */
	public void run()
	{
		// The worker exits after 20 consecutive empty polls, about 2 seconds of waiting, or once
		// it is stopped.
		Object runner = null;

		int misses = 0;
		while (!stopped && misses < 20)
		{
			QueuedEvent event = null;
			runner = connector.getRunner();
			// With no runner available the worker sleeps 500 ms; an interrupt ends the loop.
			if (runner != null)
			{
				synchronized (queue)
				{
					if (queue.size() > 0)
					{
						event = (QueuedEvent)queue.get(0); // get does not remove the item.
						queue.removeElementAt(0); // Must manually remove the item.
					}
					else
					{
						misses++;
						// The wait happens while holding the queue lock, so producers can add
						// items during it.
						SocketUtils.waitOn(queue, 100);
					}
					// Wakes other waiters whether or not an item was taken.
					SocketUtils.notifyAllOn(queue);
				}

				if (event != null)
				{
					misses = 0;
					// Send it
					try
					{
						ResultCollector result = new ResultCollector();
						result.setCollecting(true);
						ActionContext context = connector.createContext(result);

						((ScriptContext)context).getState().options.enabled = true;

						connector.setInput(context, event.input);
						((ScriptContext)context).execute(event.name);

						Vector results = result.getResults();

						if (event.callback != null)
						{
							// The callback gets the results on success and null on failure.
							event.callback.onResult(results);
						}
					}
					catch (Exception ex)
					{
						if (event.callback != null)
						{
							event.callback.onResult(null);
						}

						// Don't get caught up in an exception loop
						if (!event.type.toLowerCase().equals("log") && logEventName != null && !logEventName.equals(""))
						{
							Row logEvent = new Row();
							logEvent.set("message", "Exception caused when trying to execute the " + "event " + event.name + ".\n"
									+ CryptoException.describe(ex));
							logEvent.set("type", "error");
							logEvent.set("timestamp", DateParser.getDefault().formatNow("s"));

							QueuedEvent errorEvent = new QueuedEvent(logEventName, "log", logEvent, null);

							synchronized (queue)
							{
								queue.add(errorEvent);
								SocketUtils.notifyAllOn(queue);
							}
						}
					}
				}
			}
			else
			{
				try
				{
					Thread.sleep(500);
				}
				catch (Exception ex)
				{
					break;
				}
			}
		}
	}

}
