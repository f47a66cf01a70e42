/*
 * Implements a SQL-style function that returns the numeric code of the first character of its
 * first argument as a decimal string, together with descriptor markup for that function.
 */
package ObtaNia;

public class AsciiFunction extends SqlFunction implements FunctionDescriptor {
    public String getInfo() {
        StringBuilder ret = new StringBuilder();
        ret.append("<rsb:info title='ASCII(character_expression)'");
        ret.append(" desc='Returns the ASCII code value of the left-most character of the character expression.'>");
        ret.append("<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />");
        ret.append("<input name='character_expression' desc='The character expression.' req='true' />");
        ret.append("<output desc='The ASCII code value of the left-most character of the character expression.' xs:type='int'/>");
        ret.append("</rsb:info>");
        return ret.toString();
    }

    /**
     * Java's charAt gives a UTF-16 code unit, so "Abc" yields "65" and "é" yields "233", above the
     * ASCII range. With no argument, a null argument or an empty argument, the result is "0".
     */
    @Override
    public String evaluate(String[] args) throws EvaluationException {
        if (args.length > 0 && args[0] != null && args[0].length() > 0) {
            char c = args[0].charAt(0);
            return (int)c + "";
        }
        else
            return "0";
    }
}
