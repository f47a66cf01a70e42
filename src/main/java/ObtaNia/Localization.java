package ObtaNia;

import java.util.Locale;

/**
 * The language the driver's messages are formatted in.
 */
public class Localization
{
	private static Locale locale = Locale.ENGLISH;

	public static void setLanguage(String language)
	{
		// Static and shared by every thread; it applies to every message formatted after the call.
		locale = new Locale(language);
	}

	public static Locale getLocale()
	{
		return locale;
	}
}
