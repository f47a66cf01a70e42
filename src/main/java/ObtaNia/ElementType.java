package ObtaNia;

/**
 * What a query element is.
 */
public enum ElementType
{
	Column, Literal, Parameter, Formula, List
}
