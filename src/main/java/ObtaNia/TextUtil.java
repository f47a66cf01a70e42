package ObtaNia;

/** The string helpers; see StringUtils. */
public class TextUtil extends StringUtils
{
}
