package ObtaNia;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * A request in process: its context, its document (the data a writer writes), its output and
 * its named maps, such as "_httpheaders", the response headers.
 */
public class Node
{
	public final RequestContext context;
	public final OutputStream output;
	private final DataItem document;
	private final Hashtable<String, Map<String, String>> items = new Hashtable<String, Map<String, String>>();

	public Node(RequestContext context, DataItem document, OutputStream output)
	{
		this.context = context;
		this.document = document;
		this.output = output;
	}

	public DataItem getDocument()
	{
		return document;
	}

	public Map<String, String> getItem(String name)
	{
		// A missing map is created on first request and kept, so a caller can fill the map it
		// gets. The Hashtable refuses null names and values.
		return items.computeIfAbsent(name, key -> new Hashtable<String, String>());
	}
}
