package ObtaNia;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalFilter extends FilterNode
{
	public enum Operator { And, Or }

	public FilterNode left;

	public FilterNode right;

	public Operator operator;

	/**
	 * Either side may itself be a LogicalFilter, so conditions nest. Nothing here checks for null.
	 */
	public LogicalFilter(FilterNode left, Operator operator, FilterNode right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}
}
