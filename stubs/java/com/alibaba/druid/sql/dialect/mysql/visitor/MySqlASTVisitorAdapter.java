package com.alibaba.druid.sql.dialect.mysql.visitor;

import com.alibaba.druid.sql.ast.KSQLTop;
import com.alibaba.druid.sql.visitor.SQLASTVisitorAdapter;

/**
 * Stand-in for the platform druid build's adapter, which adds the KSQL TOP hook. Compiled from
 * source, it shadows druid's class of that name.
 */
public class MySqlASTVisitorAdapter extends SQLASTVisitorAdapter implements MySqlASTVisitor {

    public boolean visit(KSQLTop x) {
        return true;
    }

    public void endVisit(KSQLTop x) {
    }
}
