/*
 * Provides a DATEFROMPARTS function: getFunctionInfo describes its three integer inputs as XML,
 * and evaluate parses year, month and day in that order and hands them to DateParser for the
 * output text.
 */
package ObtaNia;

/**
 * Returns the datetime value for the specified year, month, and day.
 */
public class DateFromPartsFunction extends SqlFunction implements FunctionDescriptor {

	/**
	 * Gets the function info.
	 *
	 * @return the function info
	 */
	public String getFunctionInfo() {
		return "<rsb:info title='DATEFROMPARTS(integer_year, integer_month, integer_day)' desc='Returns the datetime value for the specified year, month, and day.'>" 
				+ "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />"
				
				+ "<input name='year' desc='The integer expression specifying the year.' req='true'/>" 
				+ "<input name='month' desc='The integer expression specifying the month.' req='true'/>"
				+ "<input name='day' desc='The integer expression specifying the day.' req='true'/>"
				+ "<output desc='The datetime expression for the specified year, month, and day.' xs:type='datetime'/>" 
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
		// Exactly three arguments are accepted; two or four are rejected before any parsing.
		if (arguments.length != 3) {
			throw ServiceException.create(StringUtil.nameOf(this), "You must set three parameters.", new Object[0]);
		}
		int year;
		try {
			// Integer.parseInt accepts only an optional sign and decimal digits, so values such as
			// "7.0" or " 7" fail here with the year's own message; the month and day below follow
			// the same rule.
			year = Integer.parseInt(arguments[0]);
		} catch (Exception e) {
			throw ServiceException.create(StringUtil.nameOf(this), "Year is not a valid value.", new Object[0]);
		}

		int month;
		try {
			month = Integer.parseInt(arguments[1]);
		} catch (Exception e) {
			throw ServiceException.create(StringUtil.nameOf(this), "Month is not a valid value.", new Object[0]);
		}

		int day;
		try {
			day = Integer.parseInt(arguments[2]);
		} catch (Exception e) {
			throw ServiceException.create(StringUtil.nameOf(this), "Day is not a valid value.", new Object[0]);
		}

		// No range check is made here, so values such as month 13 go to DateParser as they are.
		DateParser dateParser = new DateParser(year, month, day);

		return dateParser.format();
	}

}
