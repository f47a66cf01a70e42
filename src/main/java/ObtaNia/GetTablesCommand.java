/*
 * Lists table metadata for one connection string as output rows. execute sets the connection
 * string, opens the connection only if it is not already open, fetches the tables with the
 * tablename filter and two boolean flags, and always closes the connection afterwards. Only then
 * does it copy each returned Row's attributes to the output and push one row per table.
 */
package ObtaNia;

import java.util.Iterator;
import java.util.List;

public class GetTablesCommand
	implements Action
{

	/** 
	 * Gets a description of the action.
	 */
	public String getDescription()
	{
		return "<rsb:info desc='Gets the table descriptors. Uses the internal cache if applicable.'>" +
			   "<ns prefix='ado' name='http://www.vendor.example/ns?AdoOps/'/>" +
			   "<input name='" + MetadataConnection.connectionStringName + "' desc='The connection string used to initialize a connection.' req='true'/>" +
			   "<input name=sysresults desc='Should the listing be as exactly as it is from sys_tables scripts?' value='TRUE, FALSE' def='TRUE'/>" +
			   "<input name='tablename' desc='The tablename used to narrow the results.'/>" +
			   "<input name='includinghidden' desc='Determines whether to return the hidden tables.' def='true'/>" +
			   "<output name='*:*' desc='The table descriptors.'/>" +
			   "</rsb:info>";
	}

	/** 
	 * Gets the table descriptors.
	 */
	public void execute(ActionContext context)
		throws ActionException
	{
		MetadataConnection connection = new MetadataConnection();
		Object state = null;
		List tables = null;
		try
		{
			connection.setConnectionString(context.get(MetadataConnection.connectionStringName));
			if (!connection.isOpen())
			{
				connection.open();
			}

			// Both flags are parsed with false as the fallback argument passed to
			// StringUtils.toBoolean.
			boolean sysResults = StringUtils.toBoolean(context.get("sysresults"), false);
			boolean includingHidden = StringUtils.toBoolean(context.get("includinghidden"), false);
			tables = connection.getTables(MetadataType.ST_TABLE, context.get("tablename"), sysResults, includingHidden);
		}
		catch (Exception e)
		{
			// Any failure while setting up, opening or fetching is rethrown as one error carrying
			// CryptoException.describe's text for the cause.
			throw ServiceException.create("adoGetTables", "Unable to get table metadata. Error: {0}", new Object[]
				{CryptoException.describe(e)});
		}
		finally
		{
			// If close fails, its ActionException replaces any exception already thrown from the
			// try block.
			try
			{
				connection.close();
			}
			catch(Exception e){
				throw new ActionException("adoGetTables", e.getMessage());
			}
		}

		// Rows are pushed from the list fetched earlier, after the connection is closed; a null
		// list pushes no rows.
		if (tables != null)
		{
			Iterator it = tables.iterator();
			while (it.hasNext())
			{
				Row row = (Row) it.next();
				StringUtils.copyAttributes(row, context.getOutput(), true);
				context.pushRow();
			}
		}
	}
}
