package ObtaNia;

/**
 * The session side of a procedure call: it receives the result the procedure sends.
 */
public class CallContext
{
	/**
	 * Holds the result last assigned; it is null until then.
	 */
	public ResultSetData result;
}
