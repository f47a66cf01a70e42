package ObtaNia;

/** Base of the operations. */
public class ActionBase
{
}
