/*
 * Passes the rows of a lazy multi-SQL result straight through without any sorting or grouping. It
 * only adds value conversion and, for Oracle-like dialects, cached metadata.
 */
package kd.bos.xdb.mergeengine.iterator;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import kd.bos.xdb.datasource.DBType;
import kd.bos.xdb.ext.ExtContext;
import kd.bos.xdb.merge.CacheResultSetMetaData;
import kd.bos.xdb.merge.resultset.ObjectConverter;
import kd.bos.xdb.mergeengine.resultset.AbstractMergeSet;
import kd.bos.xdb.mergeengine.resultset.ExecutionLazyResultSet;

public class IteratorMergeSet extends AbstractMergeSet {
    private boolean prepare = false;

    public IteratorMergeSet(ExecutionLazyResultSet executionLazyResultSet)
        throws SQLException {
        this.executionLazyResultSet = executionLazyResultSet;
        init();
    }

    private void init() throws SQLException {

        DBType dbType = ExtContext.get().getDBType();
        // Oracle-like dialects are the ones whose metadata is wrapped in a cache.
        oracleSeries = (dbType == DBType.oracle || dbType == DBType.dm || dbType == DBType.yasdb
            || dbType == DBType.oceanbase_oracle || dbType == DBType.hana);
        if (oracleSeries) {
            md = new CacheResultSetMetaData(this.executionLazyResultSet.getResultSet().getMetaData());
        }
    }

    @Override
    public boolean next() throws SQLException {
        // Rows come in the order the lazy result set yields them; no merge is done here.
        return executionLazyResultSet.next();
    }

    @Override
    public void close() throws SQLException {
        executionLazyResultSet.close();
    }

    @Override
    public <T> T get(int columnIndex, Class<T> type) throws SQLException {
        // Converts the zero-based index to JDBC's 1-based position.
        return ObjectConverter.convert(executionLazyResultSet.getResultSet().getObject(columnIndex + 1), type);
    }

    @Override
    public <T> T get(String columnName, Class<T> type) throws SQLException {
        return ObjectConverter.convert(executionLazyResultSet.getResultSet().getObject(columnName), type);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        if (!prepare) {
            init();
        }
        // Returns the cached wrapper for Oracle-like dialects and otherwise the current result
        // set's live metadata.
        return oracleSeries ? md : executionLazyResultSet.getResultSet().getMetaData();
    }
}
