package ObtaNia;

/**
 * Returns a string made of the given number of spaces.
 */
public class SpaceFunction extends SqlFunction implements
		FunctionDescriptor {

	/**
	 * returns the function description
	 */
	public String getInfo() {
		return "<rsb:info title='SPACE(repeatcount)' desc='Returns the string that consists of repeated spaces.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='repeatcount' desc='The number of spaces.' required='true' /><output desc='The string of spaces.'/></rsb:info>";
	}

	/**
	 * applies the function: repeats a space the given number of times.
	 * 
	 * @param args
	 *            exactly one parameter, the repeat count
	 */
	@Override
	public String evaluate(String[] args)
			throws EvaluationException {
		String res = "";
		int n = 0;
		if (args.length != 1)
			throw ServiceException.create(
					StringUtils.getFunctionName(this), "You must set one parameter.",
					new Object[] {});
		// A null argument gives the empty string.
		if (args[0] == null)
			return res;
		// An unparsable argument leaves n at 0. Zero or negative counts give the empty string, and
		// "3" gives three spaces.
		try {
			n = Integer.parseInt(args[0]);
		} catch (Exception ex) {

		}
		while (n > 0) {
			res = res + ' ';
			n--;
		}

		return res;
	}
}
