package ObtaNia;

/** The string helpers; see StringUtils. */
public class TextUtils extends StringUtils
{
}
