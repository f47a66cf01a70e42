package ObtaNia;

/**
 * The metadata of a column, as a Row (COLUMN_NAME, TYPE_NAME, DATA_TYPE, ...).
 */
public class ColumnMeta extends Row
{
}
