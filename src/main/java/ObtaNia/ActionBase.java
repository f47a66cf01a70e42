package ObtaNia;

/**
 * Base of the operations: SAP's internal values (numbers, DATS, TIMS) in the formats of the
 * results, and SAP's one-letter language keys with the ISO 639-1 codes they stand for.
 */
public class ActionBase
{
	/**
	 * Parallel to isoLanguageCodes: the key at index i stands for the ISO code at the same index.
	 * Both arrays hold 34 entries and must stay in step.
	 */
	protected static final char[] sapLanguageCodes = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
		'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y' };

	protected static final String[] isoLanguageCodes = { "SR", "ZH", "TH", "KO", "RO", "SL", "HR", "MS", "UK", "ET",
		"AR", "HE", "CS", "DE", "EN", "FR", "EL", "HU", "IT", "JA", "DA", "PL", "NL", "NO", "PT", "SK", "RU", "ES",
		"TR", "FI", "SV", "BG", "LT", "LV" };

	/** A number as SAP writes it, the sign after the digits ("12.50-"), with the sign in front. */
	protected String formatNumber(String value)
	{
		if (value == null)
			return null;
		value = value.trim();
		// Trimmed first, so trailing blanks do not hide the sign. For example "12.50- " gives
		// "-12.50".
		return value.endsWith("-") ? "-" + value.substring(0, value.length() - 1) : value;
	}

	/** True where the value holds only digits, as DATS and TIMS values do. */
	protected boolean isDateTimeValue(String value)
	{
		// An empty value gives false. A null value throws.
		return value.length() > 0 && value.chars().allMatch(Character::isDigit);
	}

	/**
	 * A DATS value (yyyyMMdd) as midnight of that day at the offset given; null where it is no date
	 * (such as the initial 00000000).
	 */
	protected String formatDate(String value, int tzHours, int tzMinutes)
	{
		try
		{
			// A value shorter than 8 characters throws from substring, and that is not caught. The
			// offset is negative if either part is negative: hours -3 with minutes 30 gives
			// "-03:30".
			return new DateParser().parse(value.substring(0, 8), "uuuuMMdd").format("yyyy-MM-dd'T'00:00:00")
				+ (tzHours < 0 || tzMinutes < 0 ? "-" : "+") + String.format("%02d:%02d", Math.abs(tzHours), Math.abs(tzMinutes));
		}
		catch (EvaluationException e)
		{
			return null;
		}
	}

	/** A TIMS value (HHmmss) as HH:mm:ss; null where it is no time. */
	protected String formatTime(String value)
	{
		try
		{
			// A value shorter than 6 characters throws from substring, and that is not caught
			// here.
			return new DateParser().parse(value.substring(0, 6), "HHmmss").format("HH:mm:ss");
		}
		catch (EvaluationException e)
		{
			return null;
		}
	}
}
