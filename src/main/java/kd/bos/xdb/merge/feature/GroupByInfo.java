package kd.bos.xdb.merge.feature;

import java.util.List;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.SQLOrderBy;
import com.alibaba.druid.sql.ast.statement.SQLSelectGroupByClause;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectOrderByItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;

/**
 * The GROUP BY of a SELECT. A query block without ORDER BY gets one on the group keys, so that
 * every shard returns its groups sorted and equal groups can be merged as they meet.
 */
public class GroupByInfo {

    private final List<SQLExpr> items;

    public GroupByInfo(SQLSelectGroupByClause groupBy, List<SQLSelectItem> selectItems) {
        this.items = groupBy.getItems();
        if (groupBy.getParent() instanceof SQLSelectQueryBlock) {
            SQLSelectQueryBlock queryBlock = (SQLSelectQueryBlock) groupBy.getParent();
            if (queryBlock.getOrderBy() == null) {
                SQLOrderBy orderBy = new SQLOrderBy();
                for (SQLExpr item : items) {
                    orderBy.addItem(new SQLSelectOrderByItem(item.clone()));
                }
                queryBlock.setOrderBy(orderBy);
            }
        }
    }

    public List<SQLExpr> getItems() {
        return items;
    }
}
