package ObtaNia;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of an IN list.
 */
public class ValueList extends QueryElement
{
	/**
	 * The items keep their insertion order, so get(i) follows the order of the add calls.
	 */
	private List<QueryElement> items = new ArrayList<QueryElement>();

	public ValueList()
	{
		super(ElementType.List, null, null);
	}

	public void add(QueryElement item)
	{
		items.add(item);
	}

	public int size()
	{
		return items.size();
	}

	public QueryElement get(int i)
	{
		return items.get(i);
	}
}
