package ObtaNia;

/**
 * Returns the trigonometric cotangent of the angle in radians specified by floating point expression.
 */
public class CotFunction extends SqlFunction implements FunctionDescriptor {

    /**
     * Gets the function info.
     *
     * @return the function info
     */
    public String getFunctionInfo() {
        return "<rsb:info title='COT ( float_expression )' desc='Returns the trigonometric cotangent of the angle in radians specified by float_expression.'>"
                + "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />"
                + "<input name='float_expression' desc='The float expression of the angle in radians.' required='true' />"
                + "<output desc='Returns the trigonometric cotangent of the angle in radians.' xs:type='double'/>"
                + "</rsb:info>";
    }

    /**
     * Evaluate.
     *
     * @param arguments the arguments
     * @return the string
     * @throws ActionException the action exception
     */
    @Override
    public String evaluate(String[] arguments) throws ActionException {
        if (arguments.length < 1) {
            throw ServiceException.create("COT", "You must set one parameter.", new Object[0]);
        }
        double[] result = new double[1];
        // Unparseable input goes to the shared cast error, whose behaviour decides whether the
        // result is used.
        if (!MathUtil.tryParseDouble(arguments[0], result)) {
            MathUtil.throwNumberCastError("COT", arguments[0]);
        }

        // Computed as cos/sin, so an angle of 0 gives Infinity rather than an error.
        return "" + (Math.cos(result[0]) / Math.sin(result[0]));
    }
}
