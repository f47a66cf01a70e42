package ObtaNia;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoTable;
import java.util.Vector;

/**
 * The RFC server side of BaseConnector's function model: a call that SAP pushed (a JCoFunction)
 * becomes the model before it is handed on, and the model's exports, structures and tables go back
 * into the call as its reply.
 */
class ParameterMapper
{
	/** The call's table parameters, with their rows, become the model's tables (the first tableLimit). */
	static void setReceiveTables(JCoFunction function, BaseConnector connector)
	{
		connector.tables = new Vector();
		JCoParameterList list = function.getTableParameterList();
		// A null list gives no tables; the loop condition checks it on every pass.
		for (int i = 0; list != null && i < list.getMetaData().getFieldCount(); i++)
			connector.tables.add(table(connector, list.getMetaData().getName(i), list.getTable(list.getMetaData().getName(i))));
		// The table parameters end here. Structures that adjustTableParameters adds later take the
		// indexes after them, so this method must run first.
		connector.tableLimit = connector.tables.size();
	}

	/**
	 * The import, changing and export parameters become the model's request and response parameters
	 * (changing ones in both): scalars with the values sent, structures as one-row tables after the
	 * table parameters.
	 */
	static void adjustTableParameters(JCoFunction function, BaseConnector connector)
	{
		connector.requestParameters = new Vector();
		connector.responseParameters = new Vector();
		// k is 0 for import, 1 for changing and 2 for export. The k < 2 and k > 0 tests put
		// changing parameters in both lists.
		JCoParameterList[] lists = { function.getImportParameterList(), function.getChangingParameterList(), function.getExportParameterList() };
		for (int k = 0; k < lists.length; k++)
		{
			for (int i = 0; lists[k] != null && i < lists[k].getMetaData().getFieldCount(); i++)
			{
				RequestParameter param = new RequestParameter();
				param.setName(lists[k].getMetaData().getName(i));
				param.setType(lists[k].getMetaData().getType(i));
				if (param.getType() == JCoMetaData.TYPE_STRUCTURE)
				{
					// The index is taken before the add, so it is the new table's position.
					param.setIndex(connector.tables.size());
					connector.tables.add(table(connector, param.getName(), lists[k].getStructure(param.getName())));
				}
				else
					param.setValue(lists[k].getString(param.getName()));
				if (k < 2)
					connector.requestParameters.add(param);
				if (k > 0)
					connector.responseParameters.add(param);
			}
		}
		// -1 means no table or row is selected yet.
		connector.currentTable = -1;
		connector.currentRow = -1;
	}

	/** The reply: the model's response parameters and table parameters go back into the call. */
	static void readReplyTables(JCoFunction function, BaseConnector connector)
	{
		// Only the response parameters are put back, and the whole function goes along for its
		// table parameters.
		connector.putModel(connector.responseParameters, function.getExportParameterList(), function);
	}

	/** A model table with the layout and rows of the table or structure. */
	private static ResultTable table(BaseConnector connector, String name, JCoRecord record)
	{
		ResultTable table = connector.newTable(name, "", (JCoRecordMetaData) record.getMetaData());
		// A structure becomes a table with one row.
		int rows = record instanceof JCoTable ? ((JCoTable) record).getNumRows() : 1;
		table.setRowCount(rows);
		for (int r = 0; r < rows; r++)
		{
			if (record instanceof JCoTable)
				((JCoTable) record).setRow(r);
			BaseConnector.copy(table.getRowRecord(r), record, true);
		}
		return table;
	}
}
