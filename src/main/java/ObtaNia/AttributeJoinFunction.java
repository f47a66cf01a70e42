package ObtaNia;

public class AttributeJoinFunction
	implements FunctionDescriptor
{

	/** 
	 * Gets the description.
	 */
	public String getDescription()
	{
		return "<rsb:info title='[rss:attr | print([delim])]' desc='Returns a string with all the values of the attribute concatenated using the specified delimiter.'>" +
			   "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
			   "<input name='delim' desc='The optional delimiter to separate values with. Default is a comma.' default=','/>" +
			   "<output desc='The concatenated values.'/>" +
			   "</rsb:info>";
	}

	/** 
	 * Joins the values using the delimiter.
	 * @param list The title or attribute value or tag value.
	 * @param attributes The attributes.
	 * @throws ActionException Thrown if an exception occurs.
	 */
	public String apply(String[] list, String[] attributes)
		throws ActionException
	{
		// A null or empty list is rejected; a single value is returned without any delimiter.
		if (list == null || list.length < 1)
		{
			throw new ActionException(StringUtil.nameOf(this), "Attribute value is required.");
		}
		String delimiter = ",";
		if (attributes != null && attributes.length > 0)
		{
			// Only the first attribute is used as the delimiter; an empty string joins values
			// directly.
			delimiter = attributes[0];
		}

		String result = "";
		for (int index = 0; index < list.length; index++)
		{
			// No delimiter follows the last value: ["a","b","c"] with "," gives "a,b,c".
			result += list[index] + (index == list.length - 1 ? "" : delimiter);
		}
		return result;
	}
}
