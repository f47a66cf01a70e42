/*
 * Serves the `sysdatabases` system procedure. It requires a connected table reference and checks
 * the login's access to `dbo.sysdatabases`. It then builds a result set with one row per
 * configured database name and sends it. Column definitions come from the metadata reader, and
 * only a column named `name` can be filled. Every failure leaves as `SqlException` code 16.
 */
package ObtaNia;

import java.util.Hashtable;
import java.util.Vector;

class SysDatabasesHandler extends SysTableProcedure
{
  public static String SYS_DATABASES_NAME = "sysdatabases";

  private ConnectionSettings settings;


  public SysDatabasesHandler(ConnectionSettings settings) {
    this.settings = settings;
  }


  @Override
  public void execute(CallContext ctx, ProcedureCall call, Object params[])
    throws SqlException
  {
    TableRef tbl = call.getTable();
    if (tbl == null) throw new SqlException(16, MessageCatalog.notConnected(call.getName()));
    try {
      PermissionChecker pc = ProcedureCall.checkerFor(tbl.login); 
      if (! pc.hasAccess(null, "dbo", SYS_DATABASES_NAME) ) {
        throw new SqlException(16, MessageCatalog.accessDenied(pc.user));
      }

      sendResult(ctx, buildResultSet(tbl), (short) 0, false );
    }
    catch (Exception e) {
      // The access-denied `SqlException` thrown above is also caught here and rewrapped through
      // `CryptoException.describe`.
      throw new SqlException(16, CryptoException.describe(e));
    }
  }


  private ResultSetData buildResultSet(TableRef conn)
    throws SqlException
  {
    try {
      Vector sysCol = MetaDataReader.getColumns(MetaDataReader.DATABASES, conn);

      Hashtable colMap = new Hashtable();
      String columnNames[] = new String[sysCol.size()];
      for (int i = 0; i < sysCol.size(); i++) {
        String colName = ((ColumnMeta)sysCol.get(i)).getString("COLUMN_NAME");
        colMap.put(colName, i);
        columnNames[i] = colName;
      }

      Vector data = new Vector();

      // A null `databaseNames` array yields a result with columns but no rows.
      for (int i = 0; settings.databaseNames != null && i < settings.databaseNames.length; i++) {
        Vector row = new Vector();

        // Row values follow the metadata column order. Any column other than `name` aborts the
        // whole result.
        for(String lookup: columnNames) {
          if (lookup.equals("name")) {
            row.add(settings.databaseNames[i]);
          }
          else {
            throw new SqlException(16, MessageCatalog.unknownColumn(lookup));
          }
        }
        data.add(row);
      }

      return new ResultSetData(sysCol, data);
    }
    catch (Exception e) {
      throw new SqlException(16, CryptoException.describe(e));
    }
  }

}
