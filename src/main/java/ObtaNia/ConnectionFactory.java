package ObtaNia;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * Hands out the java.sql.Connection of an open MetadataConnection. The JDBC interfaces are proxies
 * over the small classes below, which hold the members in use; any other member is not supported.
 * A result set is a CachedRowSet holding the result.
 */
public class ConnectionFactory
{
	public static Connection create(MetadataConnection connection)
	{
		return wrap(Connection.class, new JdbcConnection(connection));
	}

	private static <T> T wrap(Class<T> type, Object target)
	{
		// Each call goes to the target's public method of the same name and parameter types, so
		// the classes below must declare their members public with exactly the interface's
		// signatures.
		return type.cast(Proxy.newProxyInstance(ConnectionFactory.class.getClassLoader(), new Class[] { type },
			(proxy, method, args) -> {
				Method member;
				try
				{
					member = target.getClass().getMethod(method.getName(), method.getParameterTypes());
				}
				catch (NoSuchMethodException e)
				{
					// Members the target lacks throw this; Object's equals, hashCode and toString
					// are found on Object.
					throw new SQLFeatureNotSupportedException(type.getSimpleName() + "." + method.getName() + " is not supported.");
				}
				try
				{
					// A method without parameters gets null args, which invoke accepts.
					return member.invoke(target, args);
				}
				catch (InvocationTargetException e)
				{
					// Rethrows the target's own exception instead of the reflection wrapper.
					throw e.getCause();
				}
			}));
	}

	/** The result as a result set; each value is converted to its column's JDBC type. */
	static ResultSet toResultSet(ResultSetData data) throws SQLException
	{
		// A procedure that outputs nothing (RFC_PING, ABAP that writes nothing) gives a result of no
		// columns and no rows.
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		// setColumnCount rejects zero, so it is called only where there are columns.
		if (!data.columns.isEmpty())
			meta.setColumnCount(data.columns.size());
		int[] types = new int[data.columns.size()];
		for (int i = 0; i < types.length; i++)
		{
			ColumnMeta column = (ColumnMeta) data.columns.get(i);
			// DATA_TYPE must hold a number.
			types[i] = Integer.parseInt(column.get("DATA_TYPE"));
			meta.setColumnName(i + 1, column.get("COLUMN_NAME"));
			meta.setColumnLabel(i + 1, column.get("COLUMN_NAME"));
			meta.setColumnType(i + 1, types[i]);
			meta.setColumnTypeName(i + 1, column.get("TYPE_NAME"));
			meta.setColumnDisplaySize(i + 1, StringUtils.parseInt(column.get("COLUMN_SIZE")));
			meta.setPrecision(i + 1, StringUtils.parseInt(column.get("NUMERIC_PRECISION")));
			meta.setScale(i + 1, StringUtils.parseInt(column.get("DECIMAL_DIGITS")));
			meta.setCatalogName(i + 1, StringUtils.valueOrDefault(column.get("TABLE_CAT"), ""));
		}
		CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
		rows.setMetaData(meta);
		// With no columns the rows are ignored.
		for (Object row : types.length == 0 ? new Vector() : data.rows)
		{
			// Inserted after the last row, so the rows keep their order.
			rows.last();
			rows.moveToInsertRow();
			for (int i = 0; i < types.length; i++)
				rows.updateObject(i + 1, toObject((String) ((Vector) row).get(i), types[i]));
			rows.insertRow();
			rows.moveToCurrentRow();
		}
		// Leaves the cursor before the first row, where a new result set starts.
		rows.beforeFirst();
		return rows;
	}

	private static Object toObject(String value, int type) throws SQLException
	{
		try
		{
			// A null stays SQL NULL.
			if (value == null)
				return null;
			switch (type)
			{
				case Types.INTEGER:
					return Integer.valueOf(value.trim());
				case Types.DOUBLE:
					return Double.valueOf(value.trim());
				case Types.TIMESTAMP:
					// Dates and times pass through DateParser and reach valueOf in the form it
					// expects.
					return Timestamp.valueOf(DateParser.getDefault().parse(value).format("yyyy-MM-dd HH:mm:ss"));
				case Types.DECIMAL:
					return new BigDecimal(value.trim());
				case Types.DATE:
					return Date.valueOf(DateParser.getDefault().parse(value).format("yyyy-MM-dd"));
				case Types.TIME:
					return Time.valueOf(DateParser.getDefault().parse(value).format("HH:mm:ss"));
				default:
					return value;
			}
		}
		catch (Exception e)
		{
			// Any failure to convert, parse errors included, is reported with the value.
			throw new DriverException("The value '" + value + "' is not of the column's type: " + CryptoException.describe(e));
		}
	}

	static class JdbcConnection
	{
		private MetadataConnection connection;

		JdbcConnection(MetadataConnection connection)
		{
			this.connection = connection;
		}

		public Statement createStatement() throws SQLException
		{
			// No SQL yet: executeQuery(sql) supplies it.
			return wrap(Statement.class, new JdbcStatement(connection, null));
		}

		public PreparedStatement prepareStatement(String sql) throws SQLException
		{
			return wrap(PreparedStatement.class, new JdbcStatement(connection, sql));
		}

		public DatabaseMetaData getMetaData()
		{
			return wrap(DatabaseMetaData.class, new JdbcMetaData(connection));
		}

		public void close()
		{
			connection.close();
		}

		public boolean isClosed()
		{
			return !connection.isOpen();
		}
	}

	/** A statement, or a prepared statement where it has its SQL. */
	static class JdbcStatement
	{
		private MetadataConnection connection;

		private QueryContext query;

		JdbcStatement(MetadataConnection connection, String sql) throws SQLException
		{
			this.connection = connection;
			if (sql != null)
				query = parse(sql);
		}

		private QueryContext parse(String sql) throws SQLException
		{
			try
			{
				return QueryEngine.parse(connection, sql);
			}
			catch (SqlException e)
			{
				throw new DriverException(e.getMessage());
			}
		}

		public ResultSet executeQuery(String sql) throws SQLException
		{
			// Replaces the earlier query and its bound parameters.
			query = parse(sql);
			return executeQuery();
		}

		public ResultSet executeQuery() throws SQLException
		{
			try
			{
				// Needs a query, from prepareStatement or from executeQuery(sql).
				return toResultSet(QueryEngine.execute(query));
			}
			catch (ActionException | CryptoException | RuntimeFailure e)
			{
				throw new DriverException(e.getMessage());
			}
		}

		/** Binds a parameter (1 for the first ?); the engine takes its text. */
		public void setObject(int index, Object value) throws SQLException
		{
			// Checked against the parameters the parse found; 0, or any index past the last, is
			// rejected.
			if (index < 1 || index > query.params.size())
				throw new DriverException("The statement has no parameter " + index + ".");
			// Bound as text through toString; null binds no value.
			query.params.get(index - 1).value = value == null ? null : value.toString();
		}

		public void setString(int index, String value) throws SQLException
		{
			setObject(index, value);
		}

		public void setInt(int index, int value) throws SQLException
		{
			setObject(index, value);
		}

		public void setNull(int index, int type) throws SQLException
		{
			// The SQL type is ignored.
			setObject(index, null);
		}

		public void close()
		{
			// Drops the query; the connection stays open.
			query = null;
		}
	}

	static class JdbcMetaData
	{
		private MetadataConnection connection;

		JdbcMetaData(MetadataConnection connection)
		{
			this.connection = connection;
		}

		public String getURL()
		{
			return connection.url;
		}

		public String getUserName()
		{
			return connection.getProperty("User");
		}

		public String getDriverName()
		{
			return connection.getName();
		}

		public String getDatabaseProductName()
		{
			return ConnectionSettings.CATALOG;
		}

		/** The tables of the listing (MetadataConnection.getTables) whose names match the pattern. */
		public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
		{
			try
			{
				// Only the name pattern is used; catalog, schema and types are ignored.
				return toResultSet(QueryEngine.rows(connection.getTables(MetadataType.ST_TABLE, tableNamePattern, false, false)));
			}
			catch (ActionException | CryptoException | RuntimeFailure e)
			{
				throw new DriverException(e.getMessage());
			}
		}

		/** The columns of the tables that match the pattern, from SAP's dictionary, whose names match theirs. */
		public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
		{
			try
			{
				Vector<Row> columns = new Vector<Row>();
				for (Row table : connection.getTables(MetadataType.ST_TABLE, tableNamePattern, false, false))
				{
					ColumnMeta[] fields = connection.getColumns(table.get("TABLE_NAME"));
					for (int i = 0; i < fields.length; i++)
					{
						// JDBC's % and _ become * and ?, so "MAT%" matches as "MAT*". A null
						// pattern takes every column.
						if (columnNamePattern != null && !FilterMatcher.matches(fields[i].get("ColumnName"), columnNamePattern.replace('%', '*').replace('_', '?')))
							continue;
						Row column = new Row();
						for (String name : new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME" })
							column.set(name, table.get(name));
						column.set("COLUMN_NAME", fields[i].get("ColumnName"));
						column.set("DATA_TYPE", String.valueOf(MetaDataReader.jdbcType(fields[i].get("DataType"))));
						column.set("TYPE_NAME", fields[i].get("other:datatype"));
						column.set("COLUMN_SIZE", fields[i].get("other:leng"));
						column.set("DECIMAL_DIGITS", fields[i].get("other:decimals"));
						column.set("REMARKS", fields[i].get("Description"));
						// Counts from 1 over all fields of the table, skipped ones included.
						column.set("ORDINAL_POSITION", String.valueOf(i + 1));
						columns.add(column);
					}
				}
				return toResultSet(QueryEngine.rows(columns));
			}
			catch (ActionException | CryptoException | RuntimeFailure e)
			{
				throw new DriverException(e.getMessage());
			}
		}
	}
}
