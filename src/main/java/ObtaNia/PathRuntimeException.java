package ObtaNia;

/** An unchecked failure of a path expression; see RuntimeFailure. */
public class PathRuntimeException extends RuntimeFailure
{
	/**
	 * The message is passed to RuntimeFailure unchanged, and no cause is kept.
	 */
	public PathRuntimeException(String message)
	{
		super(message);
	}
}
