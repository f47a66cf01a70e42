/*
 * Implements a string formatter that reduces its input to ASCII letters and digits. getInfo
 * returns descriptor markup whose title uses the function name from StringUtils.getFunctionName.
 */
package ObtaNia;

public class AlphanumericFunction extends FormatterSupport implements FunctionDescriptor {
    public String getInfo() {
        StringBuilder ret = new StringBuilder();
        String fName = StringUtils.getFunctionName(this);
        ret.append("<rsb:info title='[rss:attr | ");
        ret.append(fName);
        ret.append("()]' desc='Returns only the alphanumeric characters in a string.'>");
        ret.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />");
        ret.append("<output desc='An alphanumeric string.'/>");
        ret.append("</rsb:info>");
        return ret.toString();
    }

    /**
     * Keeps only characters in the ranges a to z, A to Z and 0 to 9, and ignores args. Accented
     * and other non-ASCII letters are dropped, so "a-B_3é!" gives "aB3", and all-punctuation input
     * gives an empty string.
     */
    @Override
    public String evaluate(String param, String[] args) throws EvaluationException {
        String ret = "";
        char[] c = param.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if ((c[i] >= 'a' && c[i] <= 'z') || (c[i] >= 'A' && c[i] <= 'Z') || (c[i] >= '0' && c[i] <= '9'))
                ret += c[i];
        }
        return ret;
    }
}
