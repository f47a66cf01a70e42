package ObtaNia;

import java.util.Hashtable;
import java.util.Stack;

/**
 * The context of a request: the tables in use (TableRef on tableStack, TableInfo in tables by
 * name) and the JSONP callback. Creating one makes its response the current thread's.
 */
public class RequestContext
{
	private static final ThreadLocal<ResponseContext> responses = new ThreadLocal<ResponseContext>();

	public final Stack tableStack = new Stack();
	public final Hashtable tables = new Hashtable();
	public String callback;

	public RequestContext(ResponseContext response)
	{
		// The response is kept per thread, so getResponse returns null on a thread where no
		// context was created. It returns the most recently created context's response on one
		// where several were.
		responses.set(response);
	}

	public static ResponseContext getResponse()
	{
		// This reads the calling thread's value only.
		return responses.get();
	}
}
