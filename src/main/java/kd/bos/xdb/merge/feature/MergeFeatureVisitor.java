/*
 * Walks a Druid select syntax tree once and records what merging needs into a SelectFeature:
 * distinct or union, limit offset and length, order-by and group-by info, aggregate presence, and
 * the top-level select items. Traversal starts inside each constructor, so every field it reads
 * must be set before accept is called. The statement constructor also registers the feature with
 * the current metrics collector, flags distinct or union, and rewrites LIMIT or TOP literals; the
 * SQLSelect constructor does none of these. Unsupported shapes abort with
 * UnsupportedOperationException.
 */
package kd.bos.xdb.merge.feature;

import com.alibaba.druid.sql.ast.KSQLTop;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.SQLLimit;
import com.alibaba.druid.sql.ast.SQLObject;
import com.alibaba.druid.sql.ast.SQLOrderBy;
import com.alibaba.druid.sql.ast.SQLSetQuantifier;
import com.alibaba.druid.sql.ast.expr.SQLAggregateExpr;
import com.alibaba.druid.sql.ast.expr.SQLGroupingSetExpr;
import com.alibaba.druid.sql.ast.expr.SQLIntegerExpr;
import com.alibaba.druid.sql.ast.statement.SQLSelect;
import com.alibaba.druid.sql.ast.statement.SQLSelectGroupByClause;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectOrderByItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectQuery;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.ast.statement.SQLUnionQuery;
import com.alibaba.druid.sql.dialect.mysql.visitor.MySqlASTVisitorAdapter;

import java.util.List;

import kd.bos.bundle.BosRes;
import kd.bos.xdb.xpm.metrics.collector.MetricsCollector;

/**
 * 合并引擎中对select语句特征收集的visitor
 *
 */
public class MergeFeatureVisitor extends MySqlASTVisitorAdapter {

    /**
     * Filled during traversal; the statement constructor registers this same object with the
     * metrics collector before filling it.
     */
    private SelectFeature sf = new SelectFeature();

    /**
     * union语句特有属性
     */
    private SQLSelectQueryBlock unionFirstQueryBlock;

    /**
     * True only for the statement constructor; when false, LIMIT and TOP literals are read but
     * left unchanged.
     */
    private boolean resetTop = true;

    /**
     * The select whose own items are collected; items whose nearest enclosing select is another
     * one are skipped.
     */
    private SQLSelect topSelect;


    public MergeFeatureVisitor(SQLSelect sqlSelect) {
        //不修改表达式中的offset
        resetTop = false;
        topSelect = sqlSelect;
        //子查询级别
        sqlSelect.accept(this);
    }

    public MergeFeatureVisitor(SQLSelectStatement stmt) {
        MetricsCollector.getCurrent().sqlFeature().setSelectFeature(sf);
        topSelect = stmt.getSelect();
        //判断distinct和union
        SQLSelectQuery query = stmt.getSelect().getQuery();
        if (query instanceof SQLSelectQueryBlock) {
            int distinctOption = ((SQLSelectQueryBlock) query).getDistionOption();
            if (distinctOption == SQLSetQuantifier.DISTINCT) {
                sf.setDistinct();
            }
        } else if (query instanceof SQLUnionQuery) {
            sf.setUnion();
            // Kept so visit(SQLSelectItem) can collect only items under the first branch of the
            // union.
            unionFirstQueryBlock = ((SQLUnionQuery) query).getFirstQueryBlock();
        }
        //遍历整个sql语句语法树，收集用于合并的sql特征
        stmt.accept(this);
    }

    public SelectFeature getSelectFeature() {
        return sf;
    }

    @Override
    public boolean visit(SQLLimit x) {
        parseTopAndResetOffset(x.getRowCount(), x.getOffset());
        return super.visit(x);
    }

    @Override
    public boolean visit(KSQLTop x) {
        parseTopAndResetOffset(x.getRowCount(), x.getOffset());
        return super.visit(x);
    }

    private void parseTopAndResetOffset(SQLExpr rowCount, SQLExpr offset) {
        //不同方言,解析出rowCount和offset
        if(offset == null){
            sf.setOffset(0);
            sf.setLength(Integer.parseInt(rowCount.toString()));
        }else {
            sf.setOffset(Integer.parseInt(offset.toString()));
            sf.setLength(Integer.parseInt(rowCount.toString()));
            // For LIMIT 20,10 the query becomes offset 0 with row count 30, while sf keeps offset
            // 20 and length 10.
            if(resetTop){
                //offset置为0
                ((SQLIntegerExpr)offset).setNumber(0);
                //修改rowCount -  设置为原offset值+原count值
                ((SQLIntegerExpr)rowCount).setNumber(sf.getOffset() + sf.getLength());
            }
        }
    }

    @Override
    public boolean visit(SQLOrderBy x) {
        //获取到orderBy表达式,解析出orderByItem(顺序)
        List<SQLSelectOrderByItem> items = x.getItems();
        sf.setOrderByInfo(new OrderByInfo(items,sf.getSelectItems()));
        return super.visit(x);
    }

    @Override
    public boolean visit(SQLSelectGroupByClause x) {
        //获取group字段
        sf.setGroupByInfo(new GroupByInfo(x,sf.getSelectItems()));
        return super.visit(x);
    }

    @Override
    public boolean visit(SQLGroupingSetExpr x) {
        //不支持grouping sets表达式
        throw new UnsupportedOperationException(BosRes.get("bos-xdb", "MergeFeatureVisitor_0","请增加对表达式的处理:{0}。",x));
    }

    @Override
    public boolean visit(SQLAggregateExpr x) {
        //聚合函数只支持直接作为select列,且不支持AVG
        if(!(x.getParent() instanceof SQLSelectItem)){
            // An aggregate must be a whole select item: SUM(a) passes, while SUM(a)+1 or an
            // aggregate in HAVING or ORDER BY has another parent and is rejected; AVG is rejected
            // in any letter case.
            throw new UnsupportedOperationException(BosRes.get("bos-xdb", "MergeFeatureVisitor_1","聚合列不支持表达式:{0}。",x.getParent()));
        }else if("AVG".equals(x.getMethodName().toUpperCase())){
            throw new UnsupportedOperationException(BosRes.get("bos-xdb", "MergeFeatureVisitor_2","分片不支持聚合函数:{0}。",x));
        }else{
            if(!sf.hasAggregate()){
                sf.setHasAggregate();
            }
            return super.visit(x);
        }
    }

    @Override
    public boolean visit(SQLSelectItem x) {
        SQLObject parent;
        //判断是否在union的第一个queryBlock中,只有第一个queryBlock中的selectItems才计算
        if(sf.isUnion()){
            parent = x.getParent();
            boolean notInFirstBlock = false;
            // Climbs the ancestors until the first union branch; reaching the root means the item
            // lies in a later branch.
            while(parent != unionFirstQueryBlock){
                parent = parent.getParent();
                if(parent == null){
                    //selectItem没查到unionFirstQueryBlock,则跳过
                    notInFirstBlock = true;
                    break;
                }
            }
            if(notInFirstBlock){
                // Returning true still visits the item's children, so aggregates inside it are
                // still checked.
                return true;
            }
        }
        //判断该selectItem是否是subQuery里面的,若是,则跳过,只有是top级的selectQueryBlock中的selectItems才计算
        boolean isSubQueryItem = false;
        parent = x.getParent();
        // The nearest enclosing select decides: an item of any subquery (IN, scalar, derived table)
        // belongs to a select other than the visited one.
        while (parent != null){
            parent = parent.getParent();
            if(parent instanceof SQLSelect){
                isSubQueryItem = parent != topSelect;
                break;
            }
        }
        if(isSubQueryItem){
            return true;
        }
        //收集selectItem
        sf.getSelectItems().add(x);
        return super.visit(x);
    }
}
