package ObtaNia;

/**
 * A value that an expression resolves to, of a type (a java.sql.Types code), standing for the
 * named value at its index.
 */
abstract class TypedValue
{
	/**
	 * A java.sql.Types code such as Types.VARCHAR, fixed at construction.
	 */
	protected final int type;

	protected TypedValue(int type)
	{
		this.type = type;
	}

	/** The value for the query's arguments. */
	protected abstract Object resolve(String[] args) throws EvaluationException;

	public abstract int getIndex();
}
