package com.alibaba.druid.sql.ast;

import com.alibaba.druid.sql.dialect.mysql.visitor.MySqlASTVisitorAdapter;
import com.alibaba.druid.sql.visitor.SQLASTVisitor;

/**
 * Stand-in for the KSQL TOP n node of the platform's SQL dialect. Visitors built on
 * MySqlASTVisitorAdapter see it as KSQLTop; all others see a plain limit.
 */
public class KSQLTop extends SQLLimit {

    public KSQLTop(SQLExpr offset, SQLExpr rowCount) {
        super(offset, rowCount);
    }

    @Override
    protected void accept0(SQLASTVisitor visitor) {
        if (visitor instanceof MySqlASTVisitorAdapter) {
            MySqlASTVisitorAdapter adapter = (MySqlASTVisitorAdapter) visitor;
            if (adapter.visit(this)) {
                acceptChild(visitor, getRowCount());
                acceptChild(visitor, getOffset());
            }
            adapter.endVisit(this);
        } else {
            super.accept0(visitor);
        }
    }
}
