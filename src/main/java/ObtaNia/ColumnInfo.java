package ObtaNia;

/**
 * A column as the table readers, the query command, the metadata and the writers use it: its
 * name (and the name it is read under), type, length and position in a row.
 */
public class ColumnInfo
{
	public String name;
	public String type;
	public String columnName;
	public String properties;
	public String dataType;
	public String dataTypeExt;
	public String initialValue;
	public int length;
	public int precision;
	public int scale;
	public int index;
}
