package ObtaNia;

/** The string helpers; see StringUtils. */
public class StringUtil extends StringUtils
{
}
