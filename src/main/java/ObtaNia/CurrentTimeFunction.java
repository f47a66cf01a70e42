/*
 * A formatter function that ignores both its input value and its arguments and returns the current
 * time from DateParser in its file form. Its help markup takes the function name from the
 * lowercased class name.
 */
package ObtaNia;

public class CurrentTimeFunction extends FormatterSupport implements FunctionDescriptor
{
  public String getDescription() {
    return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this).toLowerCase() + "()]' desc='Returns the date and time for the current system file time.'>" +
    "<ns prefix='Date'           name=http://www.rssbus.com/formatters/date />"+ 
    "<output desc='Current system file time expressed as a date and time.'/>" +
    "</rsb:info>";
  }
  
  @Override
  public String evaluate(String value, String[] arguments) throws EvaluationException {
    return DateParser.getInstance().currentTime("file");
  }
}
