package kd.bos.xdb.merge.feature;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.SQLObject;
import com.alibaba.druid.sql.ast.SQLOrderingSpecification;
import com.alibaba.druid.sql.ast.expr.SQLAllColumnExpr;
import com.alibaba.druid.sql.ast.expr.SQLIntegerExpr;
import com.alibaba.druid.sql.ast.expr.SQLPropertyExpr;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectOrderByItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;

/**
 * The ORDER BY of a SELECT, and the order it gives to merged rows. An ORDER BY expression that the
 * select list lacks is appended to it, so that every shard returns the value to sort by.
 */
public class OrderByInfo implements Comparator<Object[]> {

    private final List<SQLExpr> exprs = new ArrayList<>();
    private final List<Boolean> ascs = new ArrayList<>();
    /**
     * 1-based column of each item, set by flushOrderByItemIndex.
     */
    private final int[] indexes;
    private final int originalSelectColumnCount;
    private boolean resetSelect;

    public OrderByInfo(List<SQLSelectOrderByItem> items, List<SQLSelectItem> selectItems) {
        originalSelectColumnCount = selectItems.size();
        indexes = new int[items.size()];
        boolean selectAll = false;
        for (SQLSelectItem selectItem : selectItems) {
            SQLExpr expr = selectItem.getExpr();
            selectAll |= expr instanceof SQLAllColumnExpr
                || (expr instanceof SQLPropertyExpr && "*".equals(((SQLPropertyExpr) expr).getName()));
        }
        for (SQLSelectOrderByItem item : items) {
            SQLExpr expr = item.getExpr();
            exprs.add(expr);
            ascs.add(item.getType() != SQLOrderingSpecification.DESC);
            SQLSelectQueryBlock queryBlock = queryBlockOf(item);
            if (!(expr instanceof SQLIntegerExpr) && !selectAll && queryBlock != null
                && !selected(expr.toString(), selectItems)) {
                SQLSelectItem added = new SQLSelectItem(expr.clone());
                queryBlock.addSelectItem(added);
                selectItems.add(added);
                resetSelect = true;
            }
        }
    }

    private static SQLSelectQueryBlock queryBlockOf(SQLObject x) {
        SQLObject parent = x.getParent();
        while (parent != null && !(parent instanceof SQLSelectQueryBlock)) {
            parent = parent.getParent();
        }
        return (SQLSelectQueryBlock) parent;
    }

    private static boolean selected(String text, List<SQLSelectItem> selectItems) {
        for (SQLSelectItem selectItem : selectItems) {
            if (text.equalsIgnoreCase(selectItem.getAlias()) || text.equalsIgnoreCase(selectItem.getExpr().toString())) {
                return true;
            }
        }
        return false;
    }

    public List<SQLExpr> getExprs() {
        return exprs;
    }

    public boolean isAsc(int i) {
        return ascs.get(i);
    }

    public boolean isResetSelect() {
        return resetSelect;
    }

    public int getOriginalSelectColumnCount() {
        return originalSelectColumnCount;
    }

    /**
     * Finds the column of each item: an integer is its position; other items are looked up by
     * lower-case text in the label map, then in the expression map, then by the part after the
     * last '.' in the label map.
     */
    public void flushOrderByItemIndex(Map<String, Integer> colMetaNameIndexMap, Map<String, Integer> colExprNameIndexMap) {
        for (int i = 0; i < indexes.length; i++) {
            SQLExpr expr = exprs.get(i);
            if (expr instanceof SQLIntegerExpr) {
                indexes[i] = ((SQLIntegerExpr) expr).getNumber().intValue();
                continue;
            }
            String text = expr.toString().toLowerCase();
            Integer index = colMetaNameIndexMap.get(text);
            if (index == null) {
                index = colExprNameIndexMap.get(text);
            }
            if (index == null) {
                index = colMetaNameIndexMap.get(text.substring(text.lastIndexOf('.') + 1));
            }
            indexes[i] = index;
        }
    }

    /**
     * Compares two rows by the items: nulls first, numbers by value whatever their class, DESC
     * reversed.
     */
    @Override
    public int compare(Object[] row1, Object[] row2) {
        for (int i = 0; i < indexes.length; i++) {
            int c = compareValue(row1[indexes[i] - 1], row2[indexes[i] - 1]);
            if (c != 0) {
                return ascs.get(i) ? c : -c;
            }
        }
        return 0;
    }

    /**
     * Nulls first; numbers by value whatever their class.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compareValue(Object v1, Object v2) {
        if (v1 == null || v2 == null) {
            return v1 == v2 ? 0 : (v1 == null ? -1 : 1);
        }
        if (v1 instanceof Number && v2 instanceof Number && v1.getClass() != v2.getClass()) {
            return new BigDecimal(v1.toString()).compareTo(new BigDecimal(v2.toString()));
        }
        return ((Comparable) v1).compareTo(v2);
    }
}
