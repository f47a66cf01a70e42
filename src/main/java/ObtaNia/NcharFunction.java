package ObtaNia;

/**
 * Returns the character with the given integer code.
 */
public class NcharFunction extends SqlFunction implements
		FunctionDescriptor {

	/**
	 * returns the function description
	 */
	public String getInfo() {
		return "<rsb:info title='NCHAR(integer_expression)' desc='Returns the Unicode character with the specified integer code as defined by the Unicode standard.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='integer_expression' desc='The integer from 0 through 255. ' req=true/><output desc='The Unicode character corresponding to the specified integer code.'/></rsb:info>";
	}

	/**
	 * applies the function: converts the integer code to its character.
	 * 
	 * @param args
	 *            exactly one parameter, the character code
	 */
	@Override
	public String evaluate(String[] args)
			throws EvaluationException {
		String res = null;
		int n = -1;
		if (args.length != 1)
			throw ServiceException.create(
					StringUtils.getFunctionName(this), "You must set one parameter.",
					new Object[] {});
		// A null argument yields the NUL character, not null.
		if (args[0] == null)
			return "\0";
		// An unparsable argument leaves n at -1, so the range check below returns null.
		try {
			n = Integer.parseInt(args[0]);
		} catch (Exception ex) {

		}
		// Codes 0 to 65535 are accepted, one UTF-16 unit each; for example, 65 gives "A". Anything
		// outside that range returns null.
		if (n < 0 || n > 65535) {
			return null;
		}

		res = "" + (char) n;

		return res;
	}
}
