package ObtaNia;

/** Base of the copyable tables. */
public class TableBase implements Cloneable
{
}
