package ObtaNia;

import java.text.MessageFormat;

/**
 * Builds the EvaluationException of a source from a MessageFormat pattern and its arguments.
 * ErrorFactory and RfcException are the same factory.
 */
public class ServiceException
{
	public static EvaluationException create(String source, String pattern, Object[] args)
	{
		// MessageFormat treats a single quote as an escape, so a literal ' in the pattern must be
		// written as ''.
		return new EvaluationException(source, MessageFormat.format(pattern, args));
	}
}
