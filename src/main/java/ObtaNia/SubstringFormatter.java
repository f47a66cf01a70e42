/*
 * A formatter function that returns part of the attribute value, starting at a zero-based index
 * and running for an optional number of characters. getDescription returns the help markup for it.
 */
package ObtaNia;

public class SubstringFormatter extends FormatterSupport implements FunctionDescriptor {
  public String getDescription() {
    StringBuilder sb = new StringBuilder();
    sb.append("<rsb:info title='[rss:attr | substring(integer_index[, integer_length])]' desc='Returns a substring of the attribute value; starts at the index specified by the parameter.'>");
    sb.append("<ns prefix=String         name=http://www.rssbus.com/formatters/string />");
    sb.append("<input name='index' desc='The zero-based index at which the substring starts.' required='true' />");
    sb.append("<input name='length' desc='The optional length of characters from the start index. A substring to the end of the string is returned if length is not specified.'/>");
    sb.append("<output desc='The substring.'/>");
    sb.append("</rsb:info>");
    return sb.toString();
  }
  
  @Override
  public String evaluate(final String value, final String[] arguments) throws EvaluationException
  {
    // StringUtils.parseInt is given 0 as the default for the index and -1 as the default for the
    // length, and a negative length means the substring runs to the end of the value.
    int index = 0, length = -1;
    String ret = value;
    if(arguments.length < 1) {
      throw new EvaluationException(StringUtils.nameOf(this), "You must set one parameter.");
    }
    else {
      index = StringUtils.parseInt(arguments[0], 0);
      if(arguments.length > 1) {
        length = StringUtils.parseInt(arguments[1], -1);
      }
    }
    // If the index is negative, or at or past the end of the value, the value is returned whole.
    // Example: value "abcdef" with arguments "2" and "3" gives substring(2, 5), which is "cde".
    // With "4" and "10" the end is clamped to 6, which gives "ef".
    if(index >= 0 && value.length() > index) {
      if(length < 0) {
        ret = value.substring(index);
      } else {
        ret = value.substring(index, Math.min(value.length(), index + length));
      }
    }
    return ret;
  }
}
