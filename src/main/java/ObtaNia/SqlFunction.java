package ObtaNia;

/**
 * A SQL function over its argument values (null for SQL NULL).
 */
public abstract class SqlFunction
{
	/**
	 * Implementations must accept null entries, which stand for SQL NULL.
	 */
	public abstract String evaluate(String[] args) throws ActionException;
}
