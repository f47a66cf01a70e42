package ObtaNia;

/**
 * A node of a WHERE clause: a LogicalFilter or a ComparisonFilter.
 */
public abstract class FilterNode
{
}
