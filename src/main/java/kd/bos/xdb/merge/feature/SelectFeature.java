package kd.bos.xdb.merge.feature;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;

/**
 * What the merge of per-shard results needs to know about a SELECT.
 */
public class SelectFeature {

    private boolean distinct;
    private boolean union;
    private int offset = 0;
    /**
     * -1: no limit.
     */
    private int length = -1;
    private OrderByInfo orderByInfo;
    private GroupByInfo groupByInfo;
    private final List<SQLSelectItem> selectItems = new ArrayList<>();
    private boolean hasAggregate;

    public void setDistinct() {
        distinct = true;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setUnion() {
        union = true;
    }

    public boolean isUnion() {
        return union;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public OrderByInfo getOrderByInfo() {
        return orderByInfo;
    }

    public void setOrderByInfo(OrderByInfo orderByInfo) {
        this.orderByInfo = orderByInfo;
    }

    /**
     * The ORDER BY as the SQL wrote it; the merge sorts by the same one.
     */
    public OrderByInfo getOriginalOrderByInfo() {
        return orderByInfo;
    }

    public GroupByInfo getGroupByInfo() {
        return groupByInfo;
    }

    public void setGroupByInfo(GroupByInfo groupByInfo) {
        this.groupByInfo = groupByInfo;
    }

    public List<SQLSelectItem> getSelectItems() {
        return selectItems;
    }

    public void setHasAggregate() {
        hasAggregate = true;
    }

    public boolean hasAggregate() {
        return hasAggregate;
    }

    /**
     * True without GROUP BY; otherwise whether the ORDER BY expressions are the GROUP BY
     * expressions in the same order, whatever their direction.
     */
    public boolean isGroupbyAndOrderbySame() {
        if (groupByInfo == null) {
            return true;
        }
        List<SQLExpr> groupBy = groupByInfo.getItems();
        List<SQLExpr> orderBy = orderByInfo == null ? new ArrayList<>() : orderByInfo.getExprs();
        if (groupBy.size() != orderBy.size()) {
            return false;
        }
        for (int i = 0; i < groupBy.size(); i++) {
            if (!groupBy.get(i).toString().equalsIgnoreCase(orderBy.get(i).toString())) {
                return false;
            }
        }
        return true;
    }
}
