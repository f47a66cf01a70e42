package ObtaNia;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Column metadata of results and of the driver's system tables.
 */
public class MetaDataReader
{
	public static final String DATABASES = "sysdatabases";

	/** The JDBC types of the data types that columns and functions name. */
	private static final Hashtable<String, Integer> TYPES = new Hashtable<String, Integer>();

	/**
	 * The keys are lower case; jdbcType lowers its argument to match.
	 */
	static
	{
		TYPES.put("string", Types.VARCHAR);
		TYPES.put("int", Types.INTEGER);
		TYPES.put("double", Types.DOUBLE);
		TYPES.put("datetime", Types.TIMESTAMP);
		TYPES.put("decimal", Types.DECIMAL);
		TYPES.put("date", Types.DATE);
		TYPES.put("time", Types.TIME);
	}

	/**
	 * A result column. The flags mark a table's key, read-only and generated columns, which JDBC
	 * results do not report.
	 */
	public static ColumnInfo createColumn(String name, String dataType, int length, int precision, int scale,
		boolean isKey, boolean isReadOnly, boolean isAutoIncrement)
	{
		ColumnInfo column = new ColumnInfo();
		column.name = name;
		column.columnName = name;
		column.dataType = dataType;
		column.length = length;
		column.precision = precision;
		column.scale = scale;
		return column;
	}

	/**
	 * The columns as metadata rows; columns of a table read through a connection carry its catalog.
	 * Unset trailing entries are left out.
	 */
	public static Vector toColumnVector(ColumnInfo[] columns, TableRef conn)
	{
		Vector result = new Vector();
		for (ColumnInfo column : columns)
		{
			// Null entries are skipped, so unset trailing slots add no rows.
			if (column == null)
				continue;
			ColumnMeta meta = new ColumnMeta();
			meta.set("COLUMN_NAME", column.name);
			meta.set("TYPE_NAME", column.dataType);
			// A type not in TYPES gives VARCHAR.
			meta.set("DATA_TYPE", String.valueOf(jdbcType(column.dataType)));
			meta.set("COLUMN_SIZE", String.valueOf(column.length));
			meta.set("NUMERIC_PRECISION", String.valueOf(column.precision));
			meta.set("DECIMAL_DIGITS", String.valueOf(column.scale));
			if (conn != null)
				meta.set("TABLE_CAT", ConnectionSettings.CATALOG);
			result.add(meta);
		}
		return result;
	}

	/**
	 * The columns of a system table.
	 */
	public static Vector getColumns(String table, TableRef conn) throws SqlException
	{
		// Only sysdatabases, in any case, is known; any other name raises SqlException code 16.
		if (!DATABASES.equalsIgnoreCase(table))
			throw new SqlException(16, MessageCatalog.tableNotFound(table));
		return toColumnVector(new ColumnInfo[] { createColumn("name", "string", 255, 255, 0, true, true, false) }, conn);
	}

	/** The JDBC type of a data type (VARCHAR for any other). */
	public static int jdbcType(String dataType)
	{
		// dataType must not be null.
		Integer type = TYPES.get(dataType.toLowerCase());
		return type == null ? Types.VARCHAR : type;
	}
}
