package ObtaNia;

/**
 * This function takes 1 parameter, a CSS style, and wraps the attribute value
 * in a span with that style, e.g. with color:red the value is returned as
 * <span style="color:red">value</span>
 * 
 */
public class HtmlStyleFunction
    extends FormatterSupport
    implements FunctionDescriptor {
  public HtmlStyleFunction() {
  }

  /**
   * returns the function description
   */
  public String getInfo() {
    return "<rsb:info title='[rss:attr | " + StringUtils.getFunctionName(this) +
        "(style)]' desc='Adds style to the string represented by the attribute value.'>"
        + "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />"
        +
        "<input  name='style' desc='The style to apply to the string represented by the attribute value.' required='true' />"
        + "<output desc='The string after the style was added.' />"
        + "</rsb:info>";
  }

  @Override
  public String format(String val, String[] p) throws EvaluationException {
    // Fewer than one argument is an error rather than an unstyled span. Arguments after p[0] are
    // ignored.
    if (p.length < 1) {
      throw new EvaluationException(StringUtils.getFunctionName(this),
                                     "You must set one parameter.");
    }

    return "<span style=\"" + p[0] + "\">" + val + "</span>";
  }
}
