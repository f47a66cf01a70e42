package ObtaNia;

/** The error factory; see ServiceException. */
public class ErrorFactory extends ServiceException
{
}
