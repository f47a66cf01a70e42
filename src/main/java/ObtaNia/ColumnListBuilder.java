/*
 * When the query names no source table, builds a one-row result from its formula elements: each
 * function is looked up by its upper-cased name to describe a column, and each formula is
 * evaluated to give that column's value. Metadata and the row are then sent through sendResult. If
 * a table name is present, nothing is sent.
 */
package ObtaNia;

import java.util.Vector;

public class ColumnListBuilder extends SysTableProcedure
{
   @Override
   public void execute(CallContext session, ProcedureCall call, Object[] args)
      throws SqlException
   {
      // Without a source table, each formula is evaluated once into a single row.
      if (call.getQuery().tableName == null || call.getQuery().tableName.length() == 0)
      {
         // The array has one slot per query element, but index moves forward only for formula
         // elements.
         ColumnInfo[] columns = new ColumnInfo[call.getQuery().elements.size()];

         Vector rows = new Vector();
         Vector values = new Vector();
         int index = 0;
         for (QueryElement element : call.getQuery().elements)
         {
            if (element instanceof FormulaElement)
            {
               FormulaElement formulaElement = (FormulaElement)element;
               FormulaEvaluator fe = new FormulaEvaluator(formulaElement);

               // A name with no registered function stops the whole result with SqlException code
               // 16, so no partial row is sent.
               DelegatingFunction df = FormulaEvaluator.findFunction(element.name.toUpperCase());
               if (df == null)
                  throw new SqlException(16, MessageCatalog.functionNotFound(element.name.toUpperCase()));
               FunctionConfig descriptor = df.getConfig();
               // The column's type, length, precision and scale come from the function's config,
               // not from the evaluated value.
               columns[index++] = MetaDataReader.createColumn(element.alias,
                                                      descriptor.dataType,
                                                      descriptor.length,
                                                      descriptor.precision,
                                                      descriptor.scale,
                                                      false, false, false);
               values.add(fe.evaluate());
            }
         } 
         // All evaluated values share one Vector, so the result always has exactly one row.
         rows.add(values);
         Vector metadata = MetaDataReader.toColumnVector(columns, null);
         
         sendResult(session, new ResultSetData(metadata, rows), (short)0, false);
      }
   }
}
