package ObtaNia;

import java.util.HashMap;

/** 
 * The attributes of a metadata element, by name.
 */
public class AttributeMap
	extends HashMap<String, String>
{
}
