package ObtaNia;

/**
 * A statement parameter: its name and the value bound to it.
 */
public class ParamValue extends NamedValue
{
}
