package ObtaNia;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** 
 * Text encodings for requests and message ids.
 */
class UrlCodec
{

	/** 
	 * Encodes the UTF-8 bytes of a value. Format 3: form URL encoding (a space as '+');
	 * format 8: hexadecimal.
	 * @throws ErrorCodeException For any other format.
	 */
	public static String encode(int format, String value)
	{
		switch (format)
		{
			case 3:
				// A space becomes '+', and other bytes outside the unreserved set become %XX.
				return URLEncoder.encode(value, StandardCharsets.UTF_8);
			case 8:
				StringBuffer result = new StringBuffer();
				for (byte b : value.getBytes(StandardCharsets.UTF_8))
				{
					// Two lower-case hex digits per byte; the masks strip sign extension, so "é"
					// gives "c3a9".
					result.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
				}
				return result.toString();
		}
		throw new ErrorCodeException(202, "Unsupported encoding: " + format + ".");
	}

	/** 
	 * Converts text to its UTF-8 bytes held one per char, the form in which request bodies are sent.
	 */
	public static String convert(String value)
	{
		// Each UTF-8 byte becomes one char from 0 to 255: "é" gives the two chars U+00C3 and
		// U+00A9.
		return new String(value.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}
}
