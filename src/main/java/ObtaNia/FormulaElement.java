package ObtaNia;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call in a query; its name is the function's name.
 */
public class FormulaElement extends QueryElement
{
	public String functionName;

	public List<QueryElement> arguments = new ArrayList<QueryElement>();

	public FormulaElement(String functionName, String text)
	{
		super(ElementType.Formula, functionName, text);
		this.functionName = functionName;
		// The alias is the call's text, not its function name.
		this.alias = text;
	}
}
