/*
 * Returns the month number of a date given as an attribute value. An optional first argument sets
 * the input format. getMonthInfoXml describes the formatter, its input and its output as markup.
 */
package ObtaNia;

public class MonthFormatterFunction extends FormatterSupport implements FunctionDescriptor
{
	public String getMonthInfoXml()
	{
		return "<rsb:info title='[rss:attr | " + StringUtils.getName(this) + "([inputformat])]' "
		   		+"desc='Returns the month component expressed as a value" +
		   		" between 1 and 12 of the date represented by the attribute value.'>"

		+"<ns prefix='Date'           name=http://www.acme.example/formatters/date />"

		+"<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>"
		+"<output desc='The number representation of the month of the year.'/>" 

		+"</rsb:info>";
	}
	@Override
	public String format(String attributeValue, String[] args)
		throws EvaluationException
	{
	  try
	  {
	  	String inputFormat = null;
	  	// If args is null or empty, inputFormat stays null, which the info text says means the
	  	// format is autodetected.
	  	if (args != null && args.length > 0)
	  	{
	  		inputFormat = args[0];
	  	}
	    return  StringUtils.toText(StringUtils.parseDate(attributeValue, DateParser.getDefault(), inputFormat).getMonth());
	  }
	  catch(Exception e)
	  {
		  // Any failure, whether in parsing or formatting, is rethrown as EvaluationException with
		  // this formatter's name and the cause's message.
		  throw new EvaluationException(StringUtils.getName(this),
				  StringUtils.getMessage(e) );
	  }
	}
}
