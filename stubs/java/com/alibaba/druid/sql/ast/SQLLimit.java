/*
 * Keeps a LIMIT's row count, offset and optional BY list as child nodes, setting their parent
 * through the setters, and visits, clones, merges and compares them.
 */
package com.alibaba.druid.sql.ast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import com.alibaba.druid.sql.ast.expr.SQLIntegerExpr;
import com.alibaba.druid.sql.visitor.SQLASTVisitor;

/**
 * Stand-in for the LIMIT node of the platform's druid build, where the class is not final so that
 * KSQLTop can extend it. Compiled from source, it shadows druid's final class of that name and
 * keeps all its public members.
 */
public class SQLLimit extends SQLObjectImpl implements SQLReplaceable {

    private SQLExpr rowCount;
    private SQLExpr offset;
    private List<SQLExpr> by;
    private boolean offsetClause;

    public SQLLimit() {
    }

    public SQLLimit(int rowCount) {
        setRowCount(rowCount);
    }

    public SQLLimit(SQLExpr rowCount) {
        setRowCount(rowCount);
    }

    public SQLLimit(SQLExpr offset, SQLExpr rowCount) {
        setOffset(offset);
        setRowCount(rowCount);
    }

    public SQLExpr getRowCount() {
        return rowCount;
    }

    public void setRowCount(SQLExpr rowCount) {
        if (rowCount != null) {
            rowCount.setParent(this);
        }
        this.rowCount = rowCount;
    }

    public void setRowCount(int rowCount) {
        setRowCount(new SQLIntegerExpr(rowCount));
    }

    public SQLExpr getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        setOffset(new SQLIntegerExpr(offset));
    }

    public void setOffset(SQLExpr offset) {
        if (offset != null) {
            offset.setParent(this);
        }
        this.offset = offset;
    }

    public boolean isOffsetClause() {
        return offsetClause;
    }

    public void setOffsetClause(boolean offsetClause) {
        this.offsetClause = offsetClause;
    }

    /**
     * Takes the other limit's parts where this one has none.
     */
    public void merge(SQLLimit other) {
        if (other == null) {
            return;
        }
        if (offset == null && other.offset != null) {
            offset = other.offset.clone();
        }
        if (rowCount == null && other.rowCount != null) {
            rowCount = other.rowCount.clone();
        }
        if (other.by != null) {
            for (SQLExpr e : other.by) {
                addBy(e.clone());
            }
        }
    }

    @Override
    protected void accept0(SQLASTVisitor visitor) {
        if (visitor.visit(this)) {
            acceptChild(visitor, offset);
            acceptChild(visitor, rowCount);
            if (by != null) {
                for (SQLExpr e : by) {
                    e.accept(visitor);
                }
            }
        }
        visitor.endVisit(this);
    }

    @Override
    public SQLLimit clone() {
        SQLLimit x = new SQLLimit();
        if (offset != null) {
            x.setOffset(offset.clone());
        }
        if (rowCount != null) {
            x.setRowCount(rowCount.clone());
        }
        if (by != null) {
            for (SQLExpr e : by) {
                x.addBy(e);
            }
        }
        if (attributes != null) {
            x.attributes = new HashMap<>(attributes);
        }
        return x;
    }

    public void addBy(SQLExpr e) {
        if (e == null) {
            return;
        }
        if (by == null) {
            by = new ArrayList<>(1);
        }
        by.add(e);
        e.setParent(this);
    }

    public List<SQLExpr> getBy() {
        return by;
    }

    @Override
    public boolean replace(SQLExpr expr, SQLExpr target) {
        if (rowCount == expr) {
            setRowCount(target);
            return true;
        }
        if (offset == expr) {
            setOffset(target);
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SQLLimit other = (SQLLimit) o;
        return Objects.equals(rowCount, other.rowCount) && Objects.equals(offset, other.offset);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rowCount, offset);
    }
}
