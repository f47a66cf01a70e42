package ObtaNia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.ComparisonOperator;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;
import org.w3c.dom.Element;

/**
 * The query engine: parses SQL (with JSqlParser) into the query model, and routes a parsed query
 * to what answers it.
 */
public class QueryEngine
{
	/**
	 * Parses a statement: a SELECT, or EXEC procedure name = value, ... Each ? becomes a parameter of
	 * the context, named @1, @2, ... in order.
	 */
	public static QueryContext parse(MetadataConnection connection, String sql) throws SqlException
	{
		Statement parsed;
		try
		{
			parsed = CCJSqlParserUtil.parse(sql);
		}
		catch (JSQLParserException e)
		{
			// The parser's own message is dropped, and the error quotes the whole SQL text
			// instead.
			throw new SqlException(16, "Syntax error in: " + sql);
		}
		// EXEC is recognised before the SELECT checks, so none of them apply to it.
		if (parsed instanceof Execute)
			return procedure(connection, sql, (Execute) parsed);
		if (!(parsed instanceof PlainSelect))
			throw new SqlException(16, MessageCatalog.notSupported(sql));
		PlainSelect plain = (PlainSelect) parsed;
		// FROM may hold only a single plain table, or be absent. Joins and subqueries in FROM are
		// refused.
		if (plain.getJoins() != null || (plain.getFromItem() != null && !(plain.getFromItem() instanceof Table)))
			throw new SqlException(16, MessageCatalog.notSupported(sql));

		QueryContext query = new QueryContext();
		query.environment = new QueryEnvironment(connection);
		SelectQuery select = new SelectQuery();
		// An empty table name marks a query without FROM, which execute routes to
		// ColumnListBuilder.
		select.tableName = plain.getFromItem() == null ? "" : ((Table) plain.getFromItem()).getName();
		for (SelectItem<?> item : plain.getSelectItems())
		{
			QueryElement element = element(query, item.getExpression());
			if (item.getAlias() != null)
				element.alias = item.getAlias().getName();
			select.elements.add(element);
		}
		if (plain.getWhere() != null)
			select.where = filter(query, plain.getWhere());
		if (plain.getGroupBy() != null)
			select.groupBy = elements(query, plain.getGroupBy().getGroupByExpressionList());
		if (plain.getOrderByElements() != null)
		{
			select.orderBy = new ArrayList<QueryElement>();
			for (OrderByElement order : plain.getOrderByElements())
				select.orderBy.add(element(query, order.getExpression()));
		}
		if (plain.getLimit() != null && plain.getLimit().getRowCount() != null)
			select.limit = element(query, plain.getLimit().getRowCount());
		// A separate OFFSET clause takes precedence over an offset given inside LIMIT.
		Expression offset = plain.getOffset() != null ? plain.getOffset().getOffset() : plain.getLimit() != null ? plain.getLimit().getOffset() : null;
		if (offset != null)
			select.offset = element(query, offset);
		query.statement = new QueryStatement(sql, select);
		return query;
	}

	private static QueryContext procedure(MetadataConnection connection, String sql, Execute execute) throws SqlException
	{
		QueryContext query = new QueryContext();
		query.environment = new QueryEnvironment(connection);
		query.statement = new QueryStatement(sql, null);
		query.statement.procedure = execute.getName();
		// An EXEC with no arguments gets no inputs. Every argument must be of the form name =
		// value.
		for (Expression input : execute.getExprList() == null ? new ArrayList<Expression>() : execute.getExprList())
		{
			if (!(input instanceof EqualsTo))
				throw new SqlException(16, MessageCatalog.notSupported(input.toString()));
			// The cast holds because EqualsTo is a ComparisonOperator, for which filter always
			// builds a ComparisonFilter.
			query.statement.inputs.add((ComparisonFilter) filter(query, input));
		}
		return query;
	}

	/**
	 * Runs a parsed query and returns its result. This is where a query finds what answers it:
	 * a procedure, its operation; without FROM, ColumnListBuilder; sysdatabases,
	 * SysDatabasesHandler; a table of a schema file in the Location folder, readSchema; any other
	 * table, a table of the SAP system (readTable).
	 */
	public static ResultSetData execute(QueryContext query) throws ActionException
	{
		MetadataConnection connection = query.environment.connection;
		// Every statement runs in the session that open() starts behind the licence check.
		if (!connection.isOpen())
			throw new SqlException(16, MessageCatalog.notConnected(query.statement.getSql()));
		// Procedures, FROM-less queries and sysdatabases are answered before the Tables check
		// below.
		if (query.statement.procedure != null)
			return exec(query);
		SelectQuery select = query.statement.getSelect();
		TableRef table = new TableRef(connection.settings);
		if (select.tableName.length() == 0)
			return call(new ColumnListBuilder(), select.tableName, query, table);
		if (select.tableName.equalsIgnoreCase(SysDatabasesHandler.SYS_DATABASES_NAME))
			return call(new SysDatabasesHandler(connection.settings), select.tableName, query, table);
		PermissionChecker checker = new PermissionChecker(connection.settings);
		if (!checker.hasAccess(ConnectionSettings.CATALOG, null, select.tableName))
			throw new SqlException(16, MessageCatalog.accessDenied(checker.user));
		ActionContext context = new ActionContext(connection.getProperties());
		// A schema file for a name takes precedence over an SAP table of the same name.
		Element schema = SchemaSupport.read(context, select.tableName);
		return schema != null ? readSchema(query, context, schema) : readTable(query);
	}

	/**
	 * Reads a table of the SAP system with SapTableReader: its columns from the dictionary, the
	 * _query item (Table, SelectColumns, Limit, Offset and the criteria of the WHERE clause) from
	 * SapQueryInfoProvider; page after page while the last row of a page names the next (rows@next).
	 * A lone COUNT(*) counts the rows.
	 */
	static ResultSetData readTable(QueryContext query) throws ActionException
	{
		SelectQuery select = query.statement.getSelect();
		MetadataConnection connection = query.environment.connection;
		// The name is upper-cased here, so both the dictionary lookup and the read use that form.
		select.tableName = select.tableName.toUpperCase();
		query.columns = new ArrayList<ColumnMeta>(Arrays.asList(connection.getColumns(select.tableName)));
		// COUNT is added to the functions the source computes, so the language service can take it
		// as one.
		query.environment.functions.add("COUNT");
		LanguageService service = new LanguageService(connection, query, new SapQueryInfoProvider());
		// Counting applies only to a lone select item. In that case columns gets no elements, so
		// COUNT(*) is never rejected there as not supported.
		boolean count = StringUtils.toBoolean(service.getConfig("_query").get(SapQueryInfoProvider.countKey), false)
			&& select.elements.size() == 1;
		List<ColumnInfo> columns = columns(query, count ? new ArrayList<QueryElement>() : select.elements);

		Vector rows = new Vector();
		String next = null;
		// At least one page is always read. The first page gets an empty rows@next.
		do
		{
			// Each page gets a new context, and only the service and the two inputs are set on it.
			ActionContext context = new ActionContext(new Properties());
			context.setService("language.service", service);
			context.setInput("table", select.tableName);
			context.setInput("rows@next", next == null ? "" : next);
			new SapTableReader().open(context);
			// next ends up as the value the page's last row gives for rows@next. The loop stops
			// when that value is null or the page has no rows.
			next = null;
			for (Row row : context.getRows())
			{
				Vector values = new Vector();
				for (ColumnInfo column : columns)
					values.add(row.get(column.columnName));
				rows.add(values);
				next = row.get("rows@next");
			}
		}
		while (next != null);

		// All rows are still fetched and counted here. They are then replaced by a single row
		// holding the count, so three pages of 100 rows give one row with 300.
		if (count)
		{
			Vector values = new Vector();
			values.add(String.valueOf(rows.size()));
			rows = new Vector();
			rows.add(values);
			// In the count case columns was empty until now, so this int column is the only one.
			columns.add(MetaDataReader.createColumn(select.elements.get(0).alias, "int", 10, 10, 0, false, true, false));
		}
		return new ResultSetData(MetaDataReader.toColumnVector(columns.toArray(new ColumnInfo[0]), new TableRef(connection.settings)), rows);
	}

	/** The result columns of the select items among the table's columns (query.columns). */
	private static List<ColumnInfo> columns(QueryContext query, List<QueryElement> elements) throws SqlException
	{
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		for (QueryElement element : elements)
		{
			// The * item matches every table column in the table's order, each named by its own
			// name. A named column takes its alias.
			boolean all = element.type == ElementType.Column && element.name.equals("*");
			boolean found = false;
			for (ColumnMeta meta : query.columns)
			{
				// Matching ignores case. columnName keeps the dictionary's spelling, because row
				// values are read under that spelling.
				if (all || (element.type == ElementType.Column && element.name.equalsIgnoreCase(meta.get("ColumnName"))))
				{
					// other:leng is passed for both length arguments.
					ColumnInfo column = MetaDataReader.createColumn(all ? meta.get("ColumnName") : element.alias, meta.get("DataType"),
						StringUtils.parseInt(meta.get("other:leng")), StringUtils.parseInt(meta.get("other:leng")),
						StringUtils.parseInt(meta.get("other:decimals")), false, true, false);
					column.columnName = meta.get("ColumnName");
					columns.add(column);
					found = true;
				}
			}
			// Only columns are accepted here. A literal, parameter or function in the select list
			// fails as not supported, and an unmatched column fails as unknown.
			if (!found)
				throw new SqlException(16, element.type == ElementType.Column ? MessageCatalog.unknownColumn(element.name)
					: MessageCatalog.notSupported(element.alias));
		}
		return columns;
	}

	/**
	 * Reads a table of a schema file (see SchemaSupport): runs the operation the file calls
	 * (sapadoExecuteQuery, SapQueryCommand) with the file's set values and input defaults, and the
	 * _query item of SapQueryInfoProvider (Limit, and the WHERE clause, which the operation turns
	 * into the query's selection).
	 */
	static ResultSetData readSchema(QueryContext query, ActionContext context, Element schema) throws ActionException
	{
		MetadataConnection connection = query.environment.connection;
		// Input defaults are set first and rsb:set values after them.
		for (Element input : SchemaSupport.elements(schema, "input"))
		{
			if (input.hasAttribute("default"))
				context.setInput(input.getAttribute("name"), input.getAttribute("default"));
		}
		for (Element set : SchemaSupport.elements(schema, "rsb:set"))
			context.setInput(set.getAttribute("attr"), set.getAttribute("value"));
		// Only the first rsb:call counts, and its op must be sapadoExecuteQuery.
		String operation = SchemaSupport.elements(schema, "rsb:call").get(0).getAttribute("op");
		if (!operation.equalsIgnoreCase("sapadoExecuteQuery"))
			throw new SqlException(16, MessageCatalog.notSupported(operation));
		// The table name is used as written in the SQL and is not upper-cased as in readTable.
		query.columns = new ArrayList<ColumnMeta>(Arrays.asList(connection.getColumns(query.statement.getSelect().tableName)));
		// Columns are resolved before the operation runs, so an unknown column fails before any
		// call to SAP.
		List<ColumnInfo> columns = columns(query, query.statement.getSelect().elements);
		context.setService("language.service", new LanguageService(connection, query, new SapQueryInfoProvider()));
		new SapQueryCommand().execute(context);
		Vector rows = new Vector();
		for (Row row : context.getRows())
		{
			Vector values = new Vector();
			for (ColumnInfo column : columns)
				values.add(row.get(column.columnName));
			rows.add(values);
		}
		return new ResultSetData(MetaDataReader.toColumnVector(columns.toArray(new ColumnInfo[0]), new TableRef(connection.settings)), rows);
	}

	/**
	 * Runs the procedure FunctionCall, GetFieldInfo, ExecuteABAP or CreateQuerySchema with the
	 * connection's settings, its id (for sub-operations) and the inputs (a name given again adds a
	 * value to it).
	 */
	private static ResultSetData exec(QueryContext query) throws ActionException
	{
		String name = query.statement.procedure;
		AbstractAction procedure = name.equalsIgnoreCase("FunctionCall") ? new RfcFunctionCall()
			: name.equalsIgnoreCase("GetFieldInfo") ? new GetFieldInfoFunction()
			: name.equalsIgnoreCase("ExecuteABAP") ? new ExecuteAbapCommand() : null;
		boolean schema = name.equalsIgnoreCase("CreateQuerySchema");
		if (procedure == null && !schema)
			throw new SqlException(16, MessageCatalog.procedureNotFound(name));
		ActionContext context = new ActionContext(query.environment.connection.getProperties());
		// The connection id lets sub-operations reach this same connection.
		context.setInput(MetadataConnection.CONNECTION_PROPERTY, query.environment.connection.getId());
		HashSet<String> given = new HashSet<String>();
		for (ComparisonFilter input : query.statement.inputs)
		{
			// Removes one leading [, " or ` and one trailing ], " or `, then a trailing #. For
			// example, [name], "name" and name# all give name.
			String inputName = input.column.name.replaceAll("^[\\[\"`]|[\\]\"`]$", "").replaceAll("#$", "");
			// The first value of a name (case ignored) goes in under the name itself, and later
			// values under name#. For example, a=1, A=2 sets a to 1 and A# to 2.
			context.setInput(given.add(inputName.toLowerCase()) ? inputName : inputName + "#", input.value.boundValue());
		}
		if (schema)
		{
			new SapQuerySchemaGenerator().generateSchema(context);
			// pushRow turns the generator's outputs into the single result row.
			context.pushRow();
		}
		else
			procedure.execute(context);
		return rows(context.getRows());
	}

	/**
	 * The rows an operation output as a result of text columns: one for each name, in the order
	 * they appear; a name's second and later values in name#2, name#3 ...
	 */
	static ResultSetData rows(List<Row> rows)
	{
		List<String> columns = new ArrayList<String>();
		// Columns follow the order names are first seen across all rows. For example, rows {a, b
		// twice} and {c} give a, b, b#2, c.
		for (Row row : rows)
			for (String name : row.getNames("*"))
				for (int i = 0; i < row.getCount(name); i++)
					if (!columns.contains(i == 0 ? name : name + "#" + (i + 1)))
						columns.add(i == 0 ? name : name + "#" + (i + 1));
		Vector data = new Vector();
		for (Row row : rows)
		{
			Vector values = new Vector();
			for (String column : columns)
			{
				// The name is split at its last #, so b#2 reads b's value at index 1. A row with
				// fewer values gets null there.
				int at = column.lastIndexOf('#');
				String name = at < 0 ? column : column.substring(0, at);
				int i = at < 0 ? 0 : Integer.parseInt(column.substring(at + 1)) - 1;
				values.add(i < row.getCount(name) ? row.getAt(name, i) : null);
			}
			data.add(values);
		}
		ColumnInfo[] infos = new ColumnInfo[columns.size()];
		for (int i = 0; i < infos.length; i++)
			infos[i] = MetaDataReader.createColumn(columns.get(i), "string", 255, 255, 0, false, true, false);
		return new ResultSetData(MetaDataReader.toColumnVector(infos, null), data);
	}

	private static ResultSetData call(SysTableProcedure procedure, String name, QueryContext query, TableRef table)
		throws SqlException
	{
		// The handler gets the ? values in order and writes its result into the CallContext.
		Object[] args = new Object[query.params.size()];
		for (int i = 0; i < args.length; i++)
			args[i] = query.params.get(i).value;
		CallContext session = new CallContext();
		procedure.execute(session, new ProcedureCall(name, query.statement.getSelect(), table), args);
		return session.result;
	}

	private static List<QueryElement> elements(QueryContext query, ExpressionList<?> list) throws SqlException
	{
		List<QueryElement> elements = new ArrayList<QueryElement>();
		for (Expression expression : list)
			elements.add(element(query, expression));
		return elements;
	}

	private static QueryElement element(QueryContext query, Expression expression) throws SqlException
	{
		if (expression instanceof Function)
		{
			Function function = (Function) expression;
			// The formula keeps its full SQL text. Its arguments are parsed through element, so
			// any ? inside them are numbered too.
			FormulaElement formula = new FormulaElement(function.getName(), function.toString());
			if (function.getParameters() != null)
				formula.arguments = elements(query, function.getParameters());
			return formula;
		}
		if (expression instanceof JdbcParameter)
		{
			int index = ((JdbcParameter) expression).getIndex();
			// JSqlParser numbers each ? by its place in the text, so the list is padded up to that
			// index. This keeps numbering right whatever order the clauses are visited in, and a
			// slot made early is reused when its ? is met.
			while (query.params.size() < index)
			{
				ParamValue param = new ParamValue();
				param.name = "@" + (query.params.size() + 1);
				query.params.add(param);
			}
			QueryElement element = new QueryElement(ElementType.Parameter, "?", "@" + index);
			element.param = query.params.get(index - 1);
			return element;
		}
		if (expression instanceof StringValue)
			return new QueryElement(ElementType.Literal, expression.toString(), ((StringValue) expression).getNotExcapedValue());
		// A signed number such as -5 is a literal whose value is its text, sign included.
		Expression number = expression instanceof SignedExpression ? ((SignedExpression) expression).getExpression() : expression;
		if (number instanceof LongValue || number instanceof DoubleValue)
			return new QueryElement(ElementType.Literal, expression.toString(), expression.toString());
		// The NULL literal has a null value. The NULL on the right of IS NULL carries the text
		// NULL instead (see filter).
		if (expression instanceof NullValue)
			return new QueryElement(ElementType.Literal, "NULL", null);
		if (expression instanceof AllColumns)
			return new QueryElement(ElementType.Column, "*", null);
		if (expression instanceof Column)
			return new QueryElement(ElementType.Column, ((Column) expression).getColumnName(), null);
		// A single parenthesised expression (x) is unwrapped. A longer list is refused.
		if (expression instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>) expression).size() == 1)
			return element(query, ((ParenthesedExpressionList<?>) expression).get(0));
		throw new SqlException(16, MessageCatalog.notSupported(expression.toString()));
	}

	private static FilterNode filter(QueryContext query, Expression expression) throws SqlException
	{
		// AND and OR keep the grouping of the parse tree.
		if (expression instanceof AndExpression || expression instanceof OrExpression)
		{
			BinaryExpression logic = (BinaryExpression) expression;
			return new LogicalFilter(filter(query, logic.getLeftExpression()),
				expression instanceof AndExpression ? LogicalFilter.Operator.And : LogicalFilter.Operator.Or,
				filter(query, logic.getRightExpression()));
		}
		if (expression instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>) expression).size() == 1)
			return filter(query, ((ParenthesedExpressionList<?>) expression).get(0));
		if (expression instanceof ComparisonOperator)
		{
			ComparisonOperator comparison = (ComparisonOperator) expression;
			// != is stored as <>, so the source sees one spelling for both.
			String operator = comparison.getStringExpression().equals("!=") ? "<>" : comparison.getStringExpression();
			return new ComparisonFilter(element(query, comparison.getLeftExpression()), operator,
				element(query, comparison.getRightExpression()));
		}
		if (expression instanceof LikeExpression)
		{
			LikeExpression like = (LikeExpression) expression;
			return new ComparisonFilter(element(query, like.getLeftExpression()), like.isNot() ? "NOT LIKE" : "LIKE",
				element(query, like.getRightExpression()));
		}
		// Only IN with a list of values is supported. Any other right side falls through to not
		// supported.
		if (expression instanceof InExpression && ((InExpression) expression).getRightExpression() instanceof ExpressionList)
		{
			InExpression in = (InExpression) expression;
			ValueList values = new ValueList();
			for (QueryElement value : elements(query, (ExpressionList<?>) in.getRightExpression()))
				values.add(value);
			return new ComparisonFilter(element(query, in.getLeftExpression()), in.isNot() ? "NOT IN" : "IN", values);
		}
		if (expression instanceof IsNullExpression)
		{
			IsNullExpression isNull = (IsNullExpression) expression;
			// The right side carries the text NULL, not a null value.
			return new ComparisonFilter(element(query, isNull.getLeftExpression()), isNull.isNot() ? "IS NOT" : "IS",
				new QueryElement(ElementType.Literal, "NULL", "NULL"));
		}
		throw new SqlException(16, MessageCatalog.notSupported(expression.toString()));
	}
}
