package ObtaNia;

/**
 * Decides which tables a login may read: those listed in its Tables setting, or all when none is
 * listed.
 */
public class PermissionChecker
{
	public String user;

	private String[] tables;

	public PermissionChecker(ConnectionSettings login)
	{
		user = login.user;
		tables = login.tables;
	}

	public boolean hasAccess(String catalog, String schema, String table)
	{
		// Matching ignores case and any spaces around a listed name. The catalog and schema are
		// not compared.
		for (String listed : tables)
		{
			if (listed.trim().equalsIgnoreCase(table))
				return true;
		}
		// An empty Tables list grants every table. A non-empty list grants only the tables it
		// names.
		return tables.length == 0;
	}
}
