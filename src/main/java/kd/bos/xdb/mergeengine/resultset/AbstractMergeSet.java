/*
 * Base class for a merged row sequence over several shards' result sets. It holds the lazily run
 * result sets, the query's SelectFeature and two case-insensitive name-to-column lookups, which
 * flushMetaNameIndex fills from a result set's labels and from the select items. Subclasses supply
 * iteration, typed reads by position or name, metadata and closing.
 */
package kd.bos.xdb.mergeengine.resultset;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.druid.sql.ast.statement.SQLSelectItem;

import kd.bos.xdb.merge.feature.SelectFeature;

/**
 * One merged sequence of rows over the result sets of a query run on several shards.
 */
public abstract class AbstractMergeSet {

    protected ExecutionLazyResultSet executionLazyResultSet;
    /**
     * Must be set before flushMetaNameIndex runs, since that method reads its select items.
     */
    protected SelectFeature sf;
    protected ResultSetMetaData md;
    protected boolean oracleSeries;
    /**
     * Lower-case column label to 1-based column.
     */
    protected Map<String, Integer> colMetaNameIndexMap = new HashMap<>();
    /**
     * Lower-case select item expression to 1-based column.
     */
    protected Map<String, Integer> colExprNameIndexMap = new HashMap<>();

    /**
     * putIfAbsent keeps the first column for a repeated name, so labels A, B, a map "a" to 1.
     * Calling it again with another shard's result set adds only names not yet present.
     */
    protected void flushMetaNameIndex(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            colMetaNameIndexMap.putIfAbsent(meta.getColumnLabel(i).toLowerCase(), i);
        }
        List<SQLSelectItem> selectItems = sf.getSelectItems();
        for (int i = 0; i < selectItems.size(); i++) {
            // The expression text, not the alias, is the key, and item i maps to column i + 1: for
            // select a, SUM(c) s the key "sum(c)" maps to 2.
            colExprNameIndexMap.putIfAbsent(selectItems.get(i).getExpr().toString().toLowerCase(), i + 1);
        }
    }

    public abstract boolean next() throws SQLException;

    public abstract void close() throws SQLException;

    public abstract <T> T get(int columnIndex, Class<T> type) throws SQLException;

    public abstract <T> T get(String columnName, Class<T> type) throws SQLException;

    public abstract ResultSetMetaData getMetaData() throws SQLException;
}
