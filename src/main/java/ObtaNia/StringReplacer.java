package ObtaNia;

/** The string helpers; see StringUtils. */
public class StringReplacer extends StringUtils
{
}
