/*
 * Implements a formatter that tests whether every character of the attribute value is lowercase.
 * The caller can supply the strings returned for true and false through the first two arguments.
 */
package ObtaNia;

public class IsLowerFunction extends FormatterSupport implements FunctionDescriptor {
    public String getInfo() {
        StringBuilder ret = new StringBuilder();
        ret.append("<rsb:info title='[rss:attr | islower([iflower][, ifnotlower])]'");
        ret.append("desc='Returns true (or iflower) if all letters in the attribute value are lowercase");
        ret.append(" and there is at least one character that is a letter, false (or ifnotlower) otherwise.'>");
        ret.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />");
        ret.append("<input name='iflower' desc='The optional value returned if the attribute value is lowercase.' ");
        ret.append("default= 'true' />");
        ret.append("<input name='ifnotlower' desc='The optional value returned if the attribute value is not lowercase.' ");
        ret.append("default= 'false' />");
        ret.append("<output desc='The string true/false or iflower/ifnotlower as described.'/>");
        ret.append("</rsb:info>");
        return ret.toString();
    }

    /**
     * Returns the caller's strings when supplied; a null args array or a missing argument keeps
     * "true" or "false".
     */
    @Override
    public String evaluate(String param, String[] args) throws EvaluationException {
        String isTrue = "true";
        String isFalse = "false";
        if (args != null && args.length > 0)
            isTrue = args[0];
        if (args != null && args.length > 1)
            isFalse = args[1];
        // Null or empty input counts as not lowercase.
        if (StringUtils.isNullOrEmpty(param))
            return isFalse;
        // Each character must pass Character.isLowerCase, so "abc" returns isTrue, while "ab c"
        // and "abc1" return isFalse because a space or a digit is not lowercase.
        for (int i = 0; i < param.length(); i++) {
            if (!Character.isLowerCase(param.charAt(i)))
                return isFalse;
        }
        return isTrue;
    }
}
