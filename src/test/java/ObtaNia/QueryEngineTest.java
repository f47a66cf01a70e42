package ObtaNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QueryEngineTest
{
	@Test
	void whereClauseBecomesFilterTree() throws SqlException
	{
		QueryContext query = QueryEngine.parse(new MetadataConnection(),
			"SELECT a, COUNT(*) AS n FROM MARA WHERE a = ? AND (b LIKE 'x%' OR c NOT IN (1, ?)) AND d IS NOT NULL GROUP BY a");
		SelectQuery select = query.statement.getSelect();
		assertEquals("MARA", select.tableName);
		assertEquals("n", select.elements.get(1).alias);
		assertEquals("COUNT", ((FormulaElement) select.elements.get(1)).functionName);
		assertEquals(2, query.params.size());

		LogicalFilter top = (LogicalFilter) select.where;
		assertEquals(LogicalFilter.Operator.And, top.operator);
		assertEquals("IS NOT", ((ComparisonFilter) top.right).operator);
		LogicalFilter first = (LogicalFilter) top.left;
		ComparisonFilter equals = (ComparisonFilter) first.left;
		assertEquals("a", equals.column.name);
		assertTrue(equals.value.isParam());
		assertSame(query.params.get(0), equals.value.param);
		LogicalFilter or = (LogicalFilter) first.right;
		assertEquals(LogicalFilter.Operator.Or, or.operator);
		assertEquals("x%", ((ComparisonFilter) or.left).value.value);
		ComparisonFilter in = (ComparisonFilter) or.right;
		assertEquals("NOT IN", in.operator);
		assertEquals("1", ((ValueList) in.value).get(0).value);
		assertSame(query.params.get(1), ((ValueList) in.value).get(1).param);
		assertEquals(1, select.groupBy.size());
	}
}
