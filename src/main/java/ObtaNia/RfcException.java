package ObtaNia;

/** The error factory; see ServiceException. */
public class RfcException extends ServiceException
{
}
