/*
 * Supplies values derived from a query to the function mechanism under the seven names in its
 * constants. getFunctionValue dispatches on the lowercased name: the criteria function renders the
 * WHERE tree through buildWhereClause and appendCondition, the raw filter cuts the WHERE text
 * straight out of the SQL, and the count function reports whether a COUNT formula is selected. The
 * operator, value and column functions read a static list that collectQueryInfo fills once and
 * that stays until the clear function drops it. Any null or empty answer falls through to the
 * superclass.
 */
package ObtaNia;

import java.util.List;
import java.util.Vector;

public class SapQueryInfoProvider extends AbstractFunctionProvider {
	public static final String criteriaKey = "SAPCriteria";
	public final static String operatorsKey = "SAPQueryOperators";
	public final static String valuesKey = "SAPQueryValues";
	public final static String columnsKey = "SAPQueryColumns";
	public final static String clearInfoKey = "SAPClearQueryInfo";
	public final static String rawFilterKey = "SAPRawFilter";
	public final static String countKey = "SAPCount";

	/**
	 * Static, so it is shared by every instance; once built it answers for the query that built it
	 * until the clear function sets it back to null.
	 */
	private static Vector queryInfos = null;

	private DateParser dateParser = new DateParser();

	@Override
	public List<String> getFunctionNames() {
		// Appends to the list the superclass returns, keeping the inherited names alongside the
		// seven added here.
		List<String> names = super.getFunctionNames();
		names.add(criteriaKey);
		names.add(operatorsKey);
		names.add(valuesKey);
		names.add(columnsKey);
		names.add(clearInfoKey);
		names.add(rawFilterKey);
		names.add(countKey);
		return names;
	}

	@Override
	public String getFunctionValue(String functionName, QueryContext query) throws EvaluationException {
		// Both sides are lowercased, so function names match without regard to case.
		String fn = functionName.toLowerCase();
		String result = null;
		if (fn.equals(criteriaKey.toLowerCase())) {
			result = buildWhereClause(query);
		} else if (fn.equals(operatorsKey.toLowerCase())) {
			// Built only when absent; a statement without a WHERE tree still leaves an empty list,
			// so later calls return an empty string instead of rebuilding.
			if (queryInfos == null) {
				queryInfos = new Vector();
				if (query.statement != null && query.statement.getSelect() != null
						&& query.statement.getSelect().where != null) {
					collectQueryInfo(query.statement.getSelect().where, query.params);
				}
			}
			result = joinOperators();
		} else if (fn.equals(valuesKey.toLowerCase())) {
			if (queryInfos == null) {
				queryInfos = new Vector();
				if (query.statement != null && query.statement.getSelect() != null
						&& query.statement.getSelect().where != null) {
					collectQueryInfo(query.statement.getSelect().where, query.params);
				}
			}
			result = joinValues();
		} else if (fn.equals(columnsKey.toLowerCase())) {
			if (queryInfos == null) {
				queryInfos = new Vector();
				if (query.statement != null && query.statement.getSelect() != null
						&& query.statement.getSelect().where != null) {
					collectQueryInfo(query.statement.getSelect().where, query.params);
				}
			}
			result = joinColumns();
		} else if (fn.equals(clearInfoKey.toLowerCase())) {
			// The empty result set here falls through to the superclass at the end of the method.
			queryInfos = null;
			result = "";
		} else if (fn.equals(countKey.toLowerCase())) {
			// Becomes "true" only when a selected formula is supported by the environment and its
			// name is COUNT in any case.
			result = "false";
			if (query.statement.getSelect() != null && query.statement.getSelect().elements != null) {
				for (QueryElement elem : query.statement.getSelect().elements) {
					if (elem.type == ElementType.Formula) {
						FormulaElement f = (FormulaElement) elem;
						if (query.environment.functions.supports(f) && f.functionName.toUpperCase().equals("COUNT")) {
							result = "true";
							break;
						}
					}
				}
			}
		} else if (fn.equals(rawFilterKey.toLowerCase())) {
			result = "";
			if (query.statement.getSelect() != null && query.statement.getSelect().where != null
					&& query.statement.getSql().toUpperCase().indexOf("WHERE") > -1) {
				String sql = query.statement.getSql();
				int idx = indexOfKeyword(query.statement.getSql(), "WHERE");
				if (idx > -1) {
					// indexOfKeyword points at the space or newline before WHERE, so adding 7
					// skips that separator, the keyword and the space after it; for "SELECT a FROM
					// t WHERE x = 1 ORDER BY a" this leaves "x = 1 ORDER BY a", which is then cut
					// to "x = 1 ".
					result = sql.substring(idx + 7);

					int idxGroup = indexOfKeyword(result, "GROUP BY");
					int idxOrder = indexOfKeyword(result, "ORDER BY");
					int idxLimit = indexOfKeyword(result, "LIMIT");

					// Only one cut is made: GROUP BY when the statement has one, otherwise ORDER
					// BY, otherwise LIMIT.
					if (query.statement.getSelect().groupBy != null && idxGroup > -1) {
						result = result.substring(0, idxGroup);
					} else {
						if (query.statement.getSelect().orderBy != null && idxOrder > -1) {
							result = result.substring(0, idxOrder);
						} else {
							if (idxLimit > -1) {
								result = result.substring(0, idxLimit);
							}
						}
					}
				}
			}
		}
		if (result == null || result.length() <= 0)
			result = super.getFunctionValue(functionName, query);
		return result;
	}

	/**
	 * Matches case-insensitively and needs the keyword preceded by a space, or else by a newline,
	 * and followed by a space. A match at index 0 is ignored, only the first occurrence counts,
	 * and the returned index is that of the separator.
	 */
	private int indexOfKeyword(String where, String keyword) {
		int idx = -1;
		String str = where.toUpperCase();
		String k = keyword.toUpperCase();
		if (str.indexOf(" " + k + " ") > 0) {
			idx = str.indexOf(" " + k + " ");
		} else {
			if (str.indexOf("\n" + k + " ") > 0) {
				idx = str.indexOf("\n" + k + " ");
			}
		}
		return idx;
	}

	/**
	 * Any exception while rendering yields an empty string, which getFunctionValue then hands to
	 * the superclass.
	 */
	private String buildWhereClause(QueryContext context) {
		String result = "";
		try {
			StringBuilder sb = new StringBuilder();
			if (context.statement != null && context.statement.getSelect() != null
					&& context.statement.getSelect().where != null) {
				List<ColumnMeta> cols = context.columns;
				appendCondition(context.statement.getSelect().where, sb, context.params, cols,
						context.statement.getSelect().elements, context);
			}
			result = sb.toString();
		} catch (Exception err) {
		}
		return result;
	}

	private void appendCondition(FilterNode criteria, StringBuilder sb, List<ParamValue> params,
			List<ColumnMeta> columns, List<QueryElement> selectItems, QueryContext context) throws EvaluationException {
		// Empty-value handling is on when the initialvaluemode property is blank or equals "null"
		// in any case.
		boolean includeNull = false;
		if (!StringUtils.isBlank(context.environment.getProperty("initialvaluemode"))) {
			includeNull = TextUtils.equalsIgnoreCase("null", context.environment.getProperty("initialvaluemode"));
		} else {
			includeNull = true;
		}

		// Logical nodes render as "( left AND right )" or "( left OR right )"; any other operator
		// leaves no keyword between the sides.
		if (criteria instanceof LogicalFilter) {
			LogicalFilter logic = (LogicalFilter) criteria;
			sb.append("( ");
			appendCondition(logic.left, sb, params, columns, selectItems, context);
			sb.append(" ");
			switch (logic.operator) {
			case And:
				sb.append("AND ");
				break;
			case Or:
				sb.append("OR ");
				break;
			default:
				break;
			}
			appendCondition(logic.right, sb, params, columns, selectItems, context);
			sb.append(" )");
			return;
		}

		// Not logical, so must be comparison
		ComparisonFilter comp = (ComparisonFilter) criteria;

		String name = comp.column.name;
		// A name that a select item has as its alias stands for that item's column; the last such
		// item wins, and its column then drives the column metadata lookup.
		for (QueryElement q : selectItems) {
			if (q.alias.equals(name)) {
				name = q.name; // Use the column of the select item with that alias
			}
		}

		String datatype = "string";
		String emptyVal = "";

		// The first column whose ColumnName matches case-insensitively sets the lowercased data
		// type, may swap the emitted name for its PROPERTIES value, and takes the empty value from
		// the third comma-separated field of OTHER.
		for (ColumnMeta col : columns) {
			if (col.getValue("ColumnName") != null
					&& TextUtils.equalsIgnoreCase(col.getValue("ColumnName"), name)) {
				datatype = col.getValue("DataType").toLowerCase();

				String prop = col.getValue("PROPERTIES");
				if (!StringUtils.isBlank(prop))
					name = col.getValue("PROPERTIES");

				String other = col.getValue("OTHER");
				String[] details = StringUtils.split(other, ",");
				if (details.length >= 3) {
					emptyVal = details[2]; // Take the third member, e.g. 'a'

					// Values longer than two characters lose their first and last character, so
					// 'a' becomes a.
					if (emptyVal.length() > 2) {
						emptyVal = emptyVal.substring(1, emptyVal.length() - 1);
					}

					// A trailing "..." repeats the first character details[1] times: x... with
					// details[1] of 3 gives xxx.
					if (emptyVal.endsWith("...")) {
						char c = emptyVal.charAt(0);
						emptyVal = "";
						int size = Integer.parseInt(details[1]);
						for (int i = 0; i < size; i++) {
							emptyVal = emptyVal + c;
						}
					}
				}

				break;
			}
		}

		Vector val = new Vector();
		// For IN and NOT IN, parameters are replaced by their bound values and dropped when not
		// found or null. A parameter is used as written only when params is null.
		if (comp.operator.toUpperCase().equals("IN") || comp.operator.toUpperCase().equals("NOT IN")) {
			ValueList vl = (ValueList) comp.value;
			for (int i = 0; i < vl.size(); i++) {
				if (vl.get(i).isParam() && params != null) {
					ParamValue p = ParamLookup.find(params, vl.get(i).value);
					if (p != null && p.value != null) {
						val.add("" + p.value);
					}
				} else {
					val.add("" + vl.get(i).value);
				}
			}
		} else {
			// A single value starts as written and is replaced by the bound parameter value when
			// one is found.
			val.add(comp.value.value);
			if (comp.value.isParam() && params != null) {
				ParamValue p = ParamLookup.find(params, comp.value.value);
				if (p != null && p.value != null) {
					val.set(0, "" + p.value);
				}
			}
		}

		// Date values become a year followed by two-digit month and day, and time values become
		// HHmmss; unparseable ones stay as they are. Any spelling of null becomes NULL.
		for (int i = 0; i < val.size(); i++) {
			if (datatype.equals("date")) {
				val.set(i, formatDate((String) val.get(i)));
			} else if (datatype.equals("time")) {
				val.set(i, formatTime((String) val.get(i)));
			}
			if (TextUtils.equalsIgnoreCase((String) val.get(i), "null")) {
				val.set(i, "NULL");
			}
		}

		sb.append("( ");
		sb.append(name);
		sb.append(" ").append(comp.operator.toUpperCase()).append(" ");

		String v;

		if (val.size() <= 1 && !comp.operator.toUpperCase().equals("IN")
				&& !comp.operator.toUpperCase().equals("NOT IN")) {
			v = (String) val.get(0);

			if (TextUtils.equalsIgnoreCase(v, "null")) {
				sb.append("NULL");

				// With an empty value E, "FLD IS NULL" renders as "( FLD IS NULL OR FLD = 'E' )",
				// so blank-filled fields match too; IS NOT adds "AND FLD <> 'E'".
				if (includeNull && emptyVal.length() > 0) {
					String operator = comp.operator.toUpperCase();
					if (operator.equals("IS")) {
						sb.append(" OR " + name + " = '" + emptyVal + "'");
					} else if (operator.equals("IS NOT")) {
						sb.append(" AND " + name + " <> '" + emptyVal + "'");
					}
				}
			} else {
				sb.append(quoteLiteral(v));

				// The reverse case: comparing with = to the empty value also accepts NULL, and <>
				// also excludes it.
				if (includeNull && emptyVal.length() > 0 && v.equals(emptyVal)) {
					String operator = comp.operator.toUpperCase();
					if (operator.equals("=")) {
						sb.append(" OR " + name + " IS NULL");
					} else if (operator.equals("<>")) {
						sb.append(" AND " + name + " IS NOT NULL");
					}
				}
			}
		} else {
			// List values render as "( 'a', 'b' )"; a NULL entry is followed by the quoted empty
			// value when one applies.
			sb.append("( ");
			for (int i = 0; i < val.size(); i++) {
				v = (String) val.get(i);
				if (i > 0)
					sb.append(", ");

				if (v.equals("NULL")) {
					sb.append(v);

					if (includeNull && emptyVal.length() > 0) {
						sb.append(", '" + emptyVal + "'");
					}
				} else {
					sb.append(quoteLiteral(v));
				}
			}
			sb.append(" )");
		}
		sb.append(" )");

	}

	/**
	 * Each join helper writes one line per collected comparison, in tree order, separated by CRLF;
	 * queryInfos must already be built, as getFunctionValue ensures.
	 */
	private static String joinOperators() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < queryInfos.size(); i++) {
			QueryInfoRow q = (QueryInfoRow) queryInfos.elementAt(i);

			if (sb.length() > 0)
				sb.append("\r\n");
			sb.append(q.operator);
		}
		return sb.toString();
	}

	private static String joinValues() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < queryInfos.size(); i++) {
			QueryInfoRow q = (QueryInfoRow) queryInfos.elementAt(i);

			if (sb.length() > 0)
				sb.append("\r\n");
			sb.append(q.value);
		}
		return sb.toString();
	}

	private static String joinColumns() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < queryInfos.size(); i++) {
			QueryInfoRow q = (QueryInfoRow) queryInfos.elementAt(i);

			if (sb.length() > 0)
				sb.append("\r\n");
			sb.append(q.column);
		}
		return sb.toString();
	}

	/**
	 * Walks the tree depth-first, left side before right, so the row order matches the order of
	 * the comparisons in the WHERE clause.
	 */
	private static void collectQueryInfo(FilterNode criteria, List<ParamValue> params) {
		if (criteria instanceof LogicalFilter) {
			LogicalFilter logic = (LogicalFilter) criteria;
			collectQueryInfo(logic.left, params);
			collectQueryInfo(logic.right, params);
		} else {
			final ComparisonFilter comp = (ComparisonFilter) criteria;
			// value and value2 both start with the same bound value of the comparison.
			final QueryInfoRow q = new QueryInfoRow(comp.column.name, comp.operator, comp.value.boundValue(), comp.value.boundValue());
			if (q.operator.toUpperCase().endsWith("LIKE")) {
				// LIKE and NOT LIKE wildcards are turned from % into *; other operators keep the value as is.
				q.value = StringUtils.replace(q.value, "%", "*");
				q.value2 = StringUtils.replace(q.value2, "%", "*");
			}
			queryInfos.add(q);
		}
	}

	private static String quoteLiteral(String value) {
		// Doubles embedded quotes, so it's becomes 'it''s'.
		return "'" + StringUtils.replace(value, "'", "''") + "'";
	}

	/**
	 * Pads 0 to 9 to two digits, so 7 gives "07"; larger values are returned unchanged.
	 */
	private static String padTwo(int i) {
		if (i > 9) {
			return "" + i;
		} else {
			return "0" + i;
		}
	}

	private String formatDate(String value) {
		try {
			DateParser date = dateParser.parse(value);
			return "" + date.year() + padTwo(date.month()) + padTwo(date.day());
		} catch (Exception err) {
			return value;
		}
	}

	private String formatTime(String value) {
		try {
			DateParser date = dateParser.parse(value);
			// For example, 9:05:30 becomes "090530".
			return "" + padTwo(date.hour()) + padTwo(date.minute()) + padTwo(date.second());
		} catch (Exception err) {
			return value;
		}
	}
}
