package ObtaNia;

/**
 * An error of the query engine, with its severity as the code (16 for a failed statement).
 */
public class SqlException extends ActionException
{
	public SqlException(int code, String message)
	{
		// The severity becomes the code as text, e.g. 16 gives "16".
		super(String.valueOf(code), message);
	}
}
