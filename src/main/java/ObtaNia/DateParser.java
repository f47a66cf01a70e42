package ObtaNia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;

/**
 * A date and time value, with the parser and the formats that the functions use. The format codes
 * are those DateFunction lists: d, D, f, F, g, G, r/R, s, t, T, file, or a pattern such as MM/dd/yy.
 */
public class DateParser
{
	/**
	 * This instance holds the time the class was loaded; getInstance and getDefault both return
	 * it.
	 */
	private static final DateParser DEFAULT = new DateParser();

	/** Windows file time: 100-nanosecond intervals between 1601-01-01 and 1970-01-01. */
	private static final long FILE_TIME_EPOCH = 116444736000000000L;

	/**
	 * Each pattern must match the whole text, and the first that does wins. The two-digit year in
	 * M/d/uu resolves into 2000 to 2099.
	 */
	private static final String[] INPUT_PATTERNS = {
		"uuuu-MM-dd['T'][' ']HH:mm[:ss][.SSSSSSSSS][.SSSSSS][.SSS][XXX][X]",
		"uuuu-MM-dd",
		"uuuuMMdd",
		"HH:mm[:ss]",
		"H:mm[:ss]",
		"HHmmss",
		"M/d/uuuu[ h:mm[:ss] a][ H:mm[:ss]]",
		"M/d/uu",
		"EEE, dd MMM uuuu HH:mm:ss zzz",
	};

	private LocalDateTime value;

	public DateParser()
	{
		// The current local date and time.
		this(LocalDateTime.now());
	}

	private DateParser(LocalDateTime value)
	{
		this.value = value;
	}

	/**
	 * The date at midnight; a month or day out of range is refused.
	 */
	public DateParser(int year, int month, int day) throws EvaluationException
	{
		try
		{
			// An out-of-range month or day, such as 2023-02-29, makes LocalDate.of throw; the
			// error is reported as an EvaluationException.
			value = LocalDate.of(year, month, day).atStartOfDay();
		}
		catch (Exception e)
		{
			throw new EvaluationException("DateParser", year + "-" + month + "-" + day + " is not a valid date.");
		}
	}

	public static DateParser getInstance()
	{
		return DEFAULT;
	}

	public static DateParser getDefault()
	{
		return DEFAULT;
	}

	/**
	 * Parses a date, a time or both, detecting the format.
	 */
	public DateParser parse(String text) throws EvaluationException
	{
		return parse(text, null);
	}

	/**
	 * Parses a date with the given pattern, or detecting the format where it is empty.
	 */
	public DateParser parse(String text, String format) throws EvaluationException
	{
		// Null, empty and blank text are refused before any pattern is tried. Surrounding spaces
		// are trimmed.
		if (text == null || text.trim().length() == 0)
			throw new EvaluationException("DateParser", "The date value is empty.");
		text = text.trim();
		if (format != null && format.trim().length() > 0)
		{
			try
			{
				// A given format uses the default resolver, not the strict one used for detection.
				// A mismatch becomes an EvaluationException.
				return new DateParser(toDateTime(DateTimeFormatter.ofPattern(format, Locale.US).parse(text)));
			}
			catch (DateTimeParseException e)
			{
				throw new EvaluationException("DateParser", "'" + text + "' does not match the format '" + format + "'.");
			}
		}
		for (String pattern : INPUT_PATTERNS)
		{
			try
			{
				// STRICT rejects values such as 13/40/2020 instead of adjusting them. The patterns
				// use uuuu because strict resolution of yyyy needs an era.
				DateTimeFormatter parser = DateTimeFormatter.ofPattern(pattern, Locale.US).withResolverStyle(ResolverStyle.STRICT);
				return new DateParser(toDateTime(parser.parse(text)));
			}
			catch (DateTimeParseException e)
			{
				// try the next format
			}
		}
		throw new EvaluationException("DateParser", "'" + text + "' is not a recognized date.");
	}

	/**
	 * A time alone takes today's date, and a date alone takes midnight. With an offset, the
	 * instant is moved to the system zone. For example, 2024-01-15T10:00Z on a UTC+2 system gives
	 * 12:00.
	 */
	private static LocalDateTime toDateTime(TemporalAccessor t)
	{
		// EPOCH_DAY is supported only when a full date was parsed.
		LocalDate date = t.isSupported(ChronoField.EPOCH_DAY) ? LocalDate.from(t) : LocalDate.now();
		LocalTime time = t.isSupported(ChronoField.NANO_OF_DAY) ? LocalTime.from(t) : LocalTime.MIDNIGHT;
		if (t.isSupported(ChronoField.OFFSET_SECONDS))
			return ZonedDateTime.from(t).withZoneSameInstant(ZoneOffset.systemDefault()).toLocalDateTime();
		return LocalDateTime.of(date, time);
	}

	public int year()
	{
		return value.getYear();
	}

	public int month()
	{
		return value.getMonthValue();
	}

	/** The month, 1 to 12. */
	public int getMonth()
	{
		return month();
	}

	public int day()
	{
		return value.getDayOfMonth();
	}

	public int hour()
	{
		return value.getHour();
	}

	public int minute()
	{
		return value.getMinute();
	}

	public int second()
	{
		return value.getSecond();
	}

	/** The value in the sortable format, yyyy-MM-ddTHH:mm:ss. */
	public String format()
	{
		return format("s");
	}

	/**
	 * The value in one of the format codes, or a pattern; an empty format gives G.
	 */
	public String format(String format)
	{
		if (format == null || format.trim().length() == 0)
			format = "G";
		// This is an exact, case-sensitive match, checked before the codes below.
		if (format.equals("file"))
			return String.valueOf(value.atZone(ZoneOffset.systemDefault()).toInstant().toEpochMilli() * 10000L + FILE_TIME_EPOCH);
		// r and R both give RFC 1123 in GMT whatever the local zone, for example "Mon, 15 Jan 2024
		// 10:00:00 GMT".
		if (format.equalsIgnoreCase("r"))
			return DateTimeFormatter.RFC_1123_DATE_TIME.format(value.atZone(ZoneOffset.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
		String pattern;
		// The codes are case-sensitive; for example, G gives 1/15/2024 3:05:09 PM. Any other text
		// is used as a pattern in the US locale, so an invalid pattern throws
		// IllegalArgumentException.
		switch (format)
		{
			case "d": pattern = "M/d/yyyy"; break;
			case "D": pattern = "EEEE, MMMM d, yyyy"; break;
			case "f": pattern = "EEEE, MMMM d, yyyy h:mm a"; break;
			case "F": pattern = "EEEE, MMMM d, yyyy h:mm:ss a"; break;
			case "g": pattern = "M/d/yyyy h:mm a"; break;
			case "G": pattern = "M/d/yyyy h:mm:ss a"; break;
			case "s": pattern = "yyyy-MM-dd'T'HH:mm:ss"; break;
			case "t": pattern = "h:mm a"; break;
			case "T": pattern = "h:mm:ss a"; break;
			default: pattern = format;
		}
		return DateTimeFormatter.ofPattern(pattern, Locale.US).format(value);
	}

	/** The current date and time in a format code or pattern. */
	public String currentTime(String format)
	{
		// A fresh instance reads the clock at each call, not the time held by this object or by
		// DEFAULT.
		return new DateParser().format(format);
	}

	public String formatNow(String format)
	{
		return currentTime(format);
	}
}
