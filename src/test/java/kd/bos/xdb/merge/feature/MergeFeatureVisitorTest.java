/*
 * Exercises MergeFeatureVisitor on MySQL-parsed statements. It checks the SelectFeature the
 * visitor records, how it rewrites the statement in place for the shards, and how the resulting
 * OrderByInfo compares rows. feature parses, visits and keeps the statement, so sql must follow a
 * call that set stmt and prints the rewritten text. Ordering tests map column labels to 1-based
 * positions with flushOrderByItemIndex before calling compare.
 */
package kd.bos.xdb.merge.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.KSQLTop;
import com.alibaba.druid.sql.ast.expr.SQLIntegerExpr;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;

import kd.bos.xdb.xpm.metrics.collector.MetricsCollector;

class MergeFeatureVisitorTest {

    private SQLSelectStatement stmt;

    private SelectFeature feature(String sql) {
        stmt = (SQLSelectStatement) SQLUtils.parseSingleStatement(sql, DbType.mysql);
        return new MergeFeatureVisitor(stmt).getSelectFeature();
    }

    private String sql() {
        return SQLUtils.toMySqlString(stmt).replaceAll("\\s+", " ");
    }

    private void assertPage(SelectFeature sf, int offset, int length, String printed) {
        assertEquals(offset, sf.getOffset());
        assertEquals(length, sf.getLength());
        assertTrue(sql().endsWith(printed), sql());
    }

    @Test
    void limitIsRecordedAndEveryShardAskedForTheRowsUpToItsEnd() {
        SelectFeature sf = feature("select a, b from t order by b desc limit 10, 20");
        // The visitor also records its feature on the current thread's MetricsCollector.
        assertSame(sf, MetricsCollector.getCurrent().sqlFeature().getSelectFeature());
        // Offset 10 and length 20 become LIMIT 0, 30 on each shard: every shard returns its first
        // 10 + 20 rows, since any of them may land in the merged page.
        assertPage(sf, 10, 20, "ORDER BY b DESC LIMIT 0, 30");
        assertEquals("b", sf.getOrderByInfo().getExprs().get(0).toString());
        assertFalse(sf.getOrderByInfo().isAsc(0));
    }

    @Test
    void ksqlTopIsVisitedAsTopAndRewrittenLikeLimit() {
        stmt = (SQLSelectStatement) SQLUtils.parseSingleStatement("select a from t", DbType.mysql);
        // KSQLTop is built with offset 5 and length 7, as the asserts below read it.
        stmt.getSelect().getQueryBlock().setLimit(new KSQLTop(new SQLIntegerExpr(5), new SQLIntegerExpr(7)));
        int[] tops = new int[1];
        SelectFeature sf = new MergeFeatureVisitor(stmt) {
            @Override
            public boolean visit(KSQLTop x) {
                tops[0]++;
                return super.visit(x);
            }
        }.getSelectFeature();
        assertEquals(1, tops[0]);
        // Handled like a limit: 5 + 7 gives LIMIT 0, 12, and the counter shows visit(KSQLTop) ran
        // exactly once.
        assertPage(sf, 5, 7, "LIMIT 0, 12");
    }

    @Test
    void orderByColumnMissingFromSelectIsAddedAndResolvedByLabel() {
        SelectFeature sf = feature("select b from t order by a");
        OrderByInfo orderBy = sf.getOrderByInfo();
        assertTrue(sql().startsWith("SELECT b, a FROM t ORDER BY a"), sql());
        assertEquals(2, sf.getSelectItems().size());
        assertTrue(orderBy.isResetSelect());
        assertEquals(1, orderBy.getOriginalSelectColumnCount());
        // a maps to column 2, so rows with a = 1 and a = 2 compare below zero, although their
        // first column, "y" against "x", would order them the other way.
        orderBy.flushOrderByItemIndex(Map.of("b", 1, "a", 2), Map.of());
        assertTrue(orderBy.compare(new Object[] {"y", 1}, new Object[] {"x", 2}) < 0);
    }

    @Test
    void groupByIsSortedOnItsKeysUnlessOrderedOtherwise() {
        SelectFeature sf = feature("select a, sum(c) s from t group by a");
        assertTrue(sf.hasAggregate());
        // Without ORDER BY the group keys are appended as one, which makes grouping and ordering
        // the same. Ordering by the aggregate s instead breaks that.
        assertTrue(sql().endsWith("GROUP BY a ORDER BY a"), sql());
        assertTrue(sf.isGroupbyAndOrderbySame());
        assertFalse(feature("select a, sum(c) s from t group by a order by s").isGroupbyAndOrderbySame());
    }

    @Test
    void avgAndAggregateInsideExpressionAreRefused() {
        for (String expr : new String[] {"avg(c)", "sum(c) + 1"}) {
            // The message names the refused expression, both for avg and for an aggregate inside
            // arithmetic.
            String message = assertThrows(UnsupportedOperationException.class,
                () -> feature("select " + expr + " from t")).getMessage();
            assertTrue(message.contains(expr), message);
        }
    }

    @Test
    void onlyTopLevelItemsOfFirstUnionBlockAreCollected() {
        SelectFeature sf = feature("select a, b from t union select c, d from u");
        assertTrue(sf.isUnion());
        assertEquals("[a, b]", sf.getSelectItems().toString());
        // Items of a WHERE subquery are not collected, and a scalar subquery in the select list
        // counts as one item.
        assertEquals("[id]", feature("select id from t where id in (select uid from u)").getSelectItems().toString());
        sf = feature("select a from (select a, b from t) x order by b");
        assertEquals("[a, b]", sf.getSelectItems().toString());
        // The missing order column b goes into the outer select list, not the derived table's.
        assertTrue(sql().startsWith("SELECT a, b FROM ( SELECT a, b FROM t ) x ORDER BY b"), sql());
        assertEquals(2, feature("select id, (select max(v) from u) m from t").getSelectItems().size());
        assertTrue(feature("select distinct a from t").isDistinct());
    }

    @Test
    void compareSortsNullsFirstNumbersByValueAndReversesDesc() {
        OrderByInfo orderBy = feature("select a, b from t order by a, b desc").getOrderByInfo();
        orderBy.flushOrderByItemIndex(Map.of("a", 1, "b", 2), Map.of());
        // null sorts before 0, so nulls come first.
        assertTrue(orderBy.compare(new Object[] {null, 1}, new Object[] {0, 1}) < 0);
        // Numbers compare by value across types: int 2 sorts below long 10.
        assertTrue(orderBy.compare(new Object[] {2, 1}, new Object[] {10L, 1}) < 0);
        // 1L equals BigDecimal 1.00 and 2 equals 2L, so scale and boxed type do not matter.
        assertEquals(0, orderBy.compare(new Object[] {1L, 2}, new Object[] {new BigDecimal("1.00"), 2L}));
        // b is descending, so 1 against 2 on b gives a result above zero once a ties.
        assertTrue(orderBy.compare(new Object[] {1, 1}, new Object[] {1, 2}) > 0);
    }
}
