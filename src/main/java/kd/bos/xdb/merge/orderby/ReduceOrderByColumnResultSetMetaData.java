package kd.bos.xdb.merge.orderby;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import kd.bos.xdb.merge.CacheResultSetMetaData;

/**
 * Metadata without the order-by columns that were appended to the select list.
 */
public class ReduceOrderByColumnResultSetMetaData extends CacheResultSetMetaData {

    public ReduceOrderByColumnResultSetMetaData(ResultSetMetaData resultSetMetaData, int remainColumnCount)
        throws SQLException {
        super(resultSetMetaData, remainColumnCount);
    }
}
