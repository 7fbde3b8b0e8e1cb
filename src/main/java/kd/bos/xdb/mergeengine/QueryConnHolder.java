package kd.bos.xdb.mergeengine;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Holds a connection opened for one query, to be closed with its result set.
 */
public class QueryConnHolder {

    private final Connection connection;

    public QueryConnHolder(Connection connection) {
        this.connection = connection;
    }

    public void close() throws SQLException {
        connection.close();
    }
}
