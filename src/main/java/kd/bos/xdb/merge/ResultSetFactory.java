/*
 * Executes a prepared query and picks a wrapper for its result set based on whether a connection
 * holder is given and on the current database type; other database types get the driver's result
 * set as is.
 */
package kd.bos.xdb.merge;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.xdb.datasource.ConnectionProvider;
import kd.bos.xdb.datasource.DBType;
import kd.bos.xdb.mergeengine.QueryConnHolder;

public class ResultSetFactory {

    public static ResultSet get(PreparedStatement ps, QueryConnHolder queryConnHolder) throws SQLException {
        ResultSet resultSet = ps.executeQuery();
        // The type comes from the current connection provider, not from ps, and is read even when
        // a holder is given.
        DBType dbType = ConnectionProvider.get().getConnectionHolder().getDBType();
        if (queryConnHolder != null) {
            // 关闭时连同数据库连接一起关闭
            return new WrapNextCloseAll(resultSet, ps, queryConnHolder);
        } else if (dbType == DBType.mysql || dbType == DBType.postgresql) {
            // mysql和pg: next结束时关闭结果集和语句
            return new WrapNextCloseResultSet(resultSet, ps);
        } else {
            // 其他库直接返回
            return resultSet;
        }
    }
}
