package ObtaNia;

public class ExecuteAbapCommand
	extends AbstractAction
	implements Action
{
	public static final String abapCodeName = "ABAPCode";
	public static final String columnSeparatorName = "ColumnSeparator";
	public static final String rowSeparatorName = "RowSeparator";
	public static final String columnName = "Column";

	/** 
	 * Gets a description of the action.
	 */
	public String getDescription()
	{
		return "<rsb:info desc='Get columns and data from a table.'>"
			+ connectionInputs
			+ "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>"
			+ "<input name='" + abapCodeName + "'        desc='The full text of the ABAP Code.' required='true' />"
			+ "<input name='" + columnSeparatorName + "' desc='The single character column separator to use. Defaults to ,' default=',' />"
			+ "<input name='" + rowSeparatorName + "'    desc='The row separator to use. Defaults to newline' />"
			+ "<output name='" + columnName + "#'       desc='Represents data in the xth column.'/>"
			+ "</rsb:info>";
	}

	/** 
	 * Executes the action.
	 * @param context The action context.
	 * @throws EvaluationException Thrown on error.
	 */
	public void execute(ActionContext context)
		throws EvaluationException
	{
		try
		{
			configureConnection(context);
			// The code runs before the separators are checked, so a bad separator is reported only
			// after execution.
			connection.setCode(context.get(abapCodeName));
			connection.executeCode();
			String abapText = connection.getResult();
			char columnSeparator = ',';
			if (!StringUtil.isEmpty(context.get(columnSeparatorName)))
			{
				if (context.get(columnSeparatorName).length() > 1)
				{
					throw ErrorFactory.create("Execute ABAP", "Only single characters are supported as a column separator at this time.", new Object[0]);
				}
				columnSeparator = context.get(columnSeparatorName).charAt(0);
			}
			// Without a RowSeparator input, rows split on CRLF; the value is split on as it is.
			String rowSeparator = "\r\n";
			if (!StringUtil.isEmpty(context.get(rowSeparatorName)))
			{
				rowSeparator = context.get(rowSeparatorName);
			}
			String[] rows = abapText.split(java.util.regex.Pattern.quote(rowSeparator));
			for (int rowIndex = 0; rowIndex < rows.length; rowIndex++)
			{
				String row = rows[rowIndex];
				String column = "";
				// Starts as '.' so the first character is never treated as following a space.
				char previousCharacter = '.';
				for (int i = 0; i < row.length(); i++)
				{
					char c = row.charAt(i);
					// A separator only ends a column when it follows a space, so a separator
					// inside the data without a space before it stays in the column.
					if (c == columnSeparator && previousCharacter == ' ')
					{
						// One trailing space, the one before the separator, is removed.
						if (column.length() > 0 && column.endsWith(" "))
						{
							column = column.substring(0, column.length() - 1);
						}
						if (column.length() > 0)
						{
							context.setOutput(columnName + "#", column);
						}
						column = "";
					}
					// the character right after a separator is skipped while the column is still empty
					else if (previousCharacter != columnSeparator || column.length() > 0)
					{
						column += c;
					}
					previousCharacter = c;
				}
				// Text after the last separator becomes the final column; each row is pushed even
				// when it yields no columns.
				if (column.length() > 0)
				{
					context.setOutput(columnName + "#", column);
				}
				context.pushRow();
			}
		}
		catch (Exception e)
		{
			String exceptionMessage = e.getMessage();
			// When the connection reported an error (hasError) and an RFCUrl input is present, the
			// connection's error code and message are reported rather than the original message.
			if (hasError && !StringUtil.isEmpty(context.get("RFCUrl")))
			{
				throw ErrorFactory.create("Execute ABAP", "ERROR: {0}. Message: {1}", new Object[]{Integer.valueOf(errorCode), errorMessage});
			}

			throw new RuntimeFailure(exceptionMessage);
		}
		finally
		{
			// The connection is released on success and on every failure path.
			connection.release();
		}
	}
}
