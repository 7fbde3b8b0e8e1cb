/*
 * Folds each run of equal-keyed rows from a merged, sorted SetsOrderBy into one row. hasNext reads
 * ahead: it clones the first row, folds each following row into it while orderByInfo calls them
 * equal, and keeps the first differing row as pending for the next call. The aggregate kind of
 * each column comes from the select items, by position, at construction. next returns the row
 * built by the latest hasNext, and close closes the source.
 */
package kd.bos.xdb.mergeengine.groupby.segmerge;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import com.alibaba.druid.sql.ast.expr.SQLAggregateExpr;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;

import kd.bos.xdb.merge.feature.OrderByInfo;
import kd.bos.xdb.merge.feature.SelectFeature;
import kd.bos.xdb.mergeengine.orderby.segmerge.SetsOrderBy;

/**
 * Folds consecutive merged rows of one group, sorted by the group keys, into one row: SUM and
 * COUNT add, MAX and MIN keep the larger and the smaller value, other columns keep the first row's
 * value. Without ORDER BY all rows are one group.
 */
public abstract class MergeGroupBy implements SetsOrderBy {

    private final SetsOrderBy sets;
    private final OrderByInfo orderByInfo;
    /**
     * Upper-case aggregate name of each select column, null for other columns.
     */
    private final String[] aggregates;
    /**
     * Row built by the last hasNext call that returned true.
     */
    private Object[] current;
    /**
     * Read-ahead row that opens the next group; null when none has been read yet.
     */
    private Object[] pending;

    protected MergeGroupBy(SetsOrderBy sets, SelectFeature sf) {
        this.sets = sets;
        this.orderByInfo = sf.getOrderByInfo();
        List<SQLSelectItem> selectItems = sf.getSelectItems();
        this.aggregates = new String[selectItems.size()];
        for (int i = 0; i < aggregates.length; i++) {
            if (selectItems.get(i).getExpr() instanceof SQLAggregateExpr) {
                // Column i of every row must match select item i, because folding goes by
                // position.
                aggregates[i] = ((SQLAggregateExpr) selectItems.get(i).getExpr()).getMethodName().toUpperCase();
            }
        }
    }

    @Override
    public boolean hasNext() throws SQLException {
        if (pending == null) {
            if (!sets.hasNext()) {
                return false;
            }
            // Cloned so that folding writes into a private copy and not into the array the source
            // handed out.
            pending = sets.next().clone();
        }
        Object[] group = pending;
        pending = null;
        while (sets.hasNext()) {
            Object[] row = sets.next();
            // Rows are split by the ORDER BY columns, so equal group keys must already be
            // adjacent. When orderByInfo is null, every row falls into one group.
            if (orderByInfo != null && orderByInfo.compare(group, row) != 0) {
                pending = row.clone();
                break;
            }
            fold(group, row);
        }
        current = group;
        return true;
    }

    private void fold(Object[] group, Object[] row) {
        for (int i = 0; i < aggregates.length; i++) {
            // A null value never changes the group; a null group value takes the row's value, so
            // SUM over null and 5 gives 5.
            if (aggregates[i] == null || row[i] == null) {
                continue;
            }
            if (group[i] == null) {
                group[i] = row[i];
                continue;
            }
            switch (aggregates[i]) {
            case "SUM":
            case "COUNT":
                group[i] = add((Number) group[i], (Number) row[i]);
                break;
            case "MAX":
                // On a tie the group keeps its own value; numbers of mixed classes compare by
                // value.
                group[i] = OrderByInfo.compareValue(group[i], row[i]) >= 0 ? group[i] : row[i];
                break;
            case "MIN":
                group[i] = OrderByInfo.compareValue(group[i], row[i]) <= 0 ? group[i] : row[i];
                break;
            // Any other aggregate name, AVG for instance, keeps the first non-null value.
            default:
                break;
            }
        }
    }

    private static Number add(Number n1, Number n2) {
        if (integral(n1) && integral(n2)) {
            // Example: Integer 3 plus Long 4 gives Long 7, while Integer 3 plus BigDecimal 1.5
            // gives BigDecimal 4.5.
            return n1.longValue() + n2.longValue();
        }
        return new BigDecimal(n1.toString()).add(new BigDecimal(n2.toString()));
    }

    private static boolean integral(Number n) {
        // Only these four classes count as integral; any other Number goes through BigDecimal.
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    @Override
    public Object[] next() {
        return current;
    }

    @Override
    public void close() throws SQLException {
        sets.close();
    }
}
