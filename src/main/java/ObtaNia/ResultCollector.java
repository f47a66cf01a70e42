package ObtaNia;

import java.util.Vector;

/** Receives the rows an operation outputs (see ScriptContext) and keeps them while collecting is set. */
class ResultCollector
{
	private final Vector<Row> results = new Vector<Row>();
	private boolean collecting = false;

	void setCollecting(boolean collecting)
	{
		this.collecting = collecting;
	}

	void add(Row row)
	{
		// Rows added while collecting is off are dropped, not kept for later.
		if (collecting)
			results.add(row);
	}

	Vector getResults()
	{
		// This returns the live list, so rows added later show in it.
		return results;
	}
}
