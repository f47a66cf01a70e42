/*
 * Builds strings for addressing MIME parts: newRandomId mixes the clock and hash codes into a seed
 * and encodes it twice with UrlCodec, and appendDomain gives a bare value the domain taken from a
 * sender address.
 */
package ObtaNia;

class AddressUtil
{
  public static String newRandomId(MimePartBase context, int format)
  {
    long spread = System.currentTimeMillis() + context.hashCode() + new Object().hashCode();
    String seed = "" + context.hashCode() + spread;
    String encoded = UrlCodec.encode(format, seed);
    // The result of the first encoding with format is encoded again with a fixed 8.
    return UrlCodec.encode(8, encoded);
  }
  
  public static String appendDomain(String value, String from)
  {
    String ret = value;
    String domain = from;
    if (domain.indexOf("<") >= 0)
    {
      int start = domain.indexOf("<") + 1;
      if (start > 0)
      {
        int end = domain.indexOf(">", start);
        if (end > start) {
          domain = domain.substring(start, end);
        } else {
          domain = domain.substring(start);
        }
      }
    }
    // Only a value with no @ gets a domain. For example, value "abc" with from "Bob <bob@host>" is
    // cut at the angle brackets to "bob@host", so "@host" is appended and the result is
    // "abc@host".
    if (ret.indexOf("@") < 0)
    {
      int i = domain.indexOf("@");
      String domainAt;
      if (i > 0) {
        domainAt = domain.substring(i);
      } else {
        domainAt = "@" + domain;
      }
      if (ret.indexOf(domainAt) < 0) {
        ret = ret + domainAt;
      }
    }
    return ret;
  }
}
