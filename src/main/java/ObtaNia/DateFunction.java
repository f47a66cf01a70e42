/*
 * Formatter that ignores the attribute value and returns the current date and time, formatted by
 * DateParser's formatNow using the first argument as the pattern. getInfo returns the descriptive
 * markup for the function, with its name taken from StringUtils.getFunctionName and lowercased.
 */
package ObtaNia;

public class DateFunction
    extends FormatterSupport
    implements FunctionDescriptor {
  public DateFunction() {
  }

  /**
   * returns the function description
   */
  public String getInfo() {
    return "<rsb:info title='[rss:attr | " + StringUtils.getFunctionName(this).toLowerCase() +
        "([outputformat])]' desc='Returns the current system date and time in the format specified by the parameter if one was provided.'>"
        + "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />"
        + "<input name='outputformat' desc='The optional format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), "
        + "F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern),"
        +
        " t (short time pattern), T long time pattern), file (Windows file time), MM/dd/yy, etc.' default=' ' />"
        + "<output desc='The current system date formatted as specified.'/>"
        + "</rsb:info>";
  }

  @Override
  public String format(String val,
                                    String[] args) throws EvaluationException {
    String tFormat = null;
    // With null or empty args the pattern is null, which leaves the default format to formatNow.
    // Arguments after the first are ignored.
    tFormat = args != null && args.length > 0 ? args[0] : null;

    return DateParser.getInstance().formatNow(tFormat);
  }
}
