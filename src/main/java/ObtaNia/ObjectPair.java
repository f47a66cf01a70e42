package ObtaNia;

/**
 * Adds no behaviour of its own; both objects go to the base.
 */
public class ObjectPair extends java.util.AbstractMap.SimpleEntry<Object, Object>
{

	/** 
	 * Creates a new ObjectPair object
	 */
	public ObjectPair(Object first, Object second)
	{
		super(first, second);
	}
}
