package ObtaNia;

import java.util.HashSet;

/**
 * The names of the functions that a query's source computes itself (upper case).
 */
public class FunctionSet extends HashSet<String>
{
	public boolean supports(FormulaElement formula)
	{
		// The formula's name is upper-cased, so entries only match when added in upper case.
		return contains(formula.functionName.toUpperCase());
	}
}
