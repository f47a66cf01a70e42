/*
 * Provides a REPLACE function: getFunctionInfo describes the three inputs as XML, and evaluate
 * checks them and delegates the substitution to one StringReplacer shared by all instances.
 */
package ObtaNia;

/**
 * Replaces all occurrences of a string value with another string value.
 */
public class ReplaceFunction extends SqlFunction implements FunctionDescriptor {
    private static final StringReplacer replacer = new StringReplacer();

    /** Gets the function info. */
    public String getFunctionInfo() {
        return "<rsb:info title='REPLACE(string_expression, string_pattern, string_replacement)' desc='Replaces all occurrences of a string with another string.'>" + 
        		"<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +

        		"<input name='string_expression' desc='The string expression to be searched. Can be a character or binary data type.' req='true' />" + 
         		"<input name='string_pattern' desc='The substring to be found. Cannot be an empty string.' req='true'/>" + 
        		"<input name='string_replacement' desc='The replacement string.' req='true'/>" + 
        		"<output desc='The new string.'/>" +
                "</rsb:info>";
    }

    /** Replaces the pattern in the expression; returns null if any argument is null. */
    @Override
    public String evaluate(String[] arguments) throws ActionException {
        // A null array and any count other than three are both rejected with the same message.
        if (arguments == null || arguments.length != 3) {
            throw ServiceException.create(StringUtil.nameOf(this), "You must set three parameters.", new Object[0]);
        }

        if (arguments[0] == null || arguments[1] == null || arguments[2] == null ) {
            return null;
        }

		// The pattern and replacement are passed together as a two-element array; the result is
		// whatever the shared replacer returns.
		return replacer.replace(arguments[0], new String[] { arguments[1], arguments[2]});
    }
}
