/*
 * Extends the close-at-end result set so that closing it also closes the query's own connection
 * through QueryConnHolder.
 */
package kd.bos.xdb.merge;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.xdb.mergeengine.QueryConnHolder;

/**
 * Also closes the query's own connection when the result set closes.
 */
public class WrapNextCloseAll extends WrapNextCloseResultSet {

    private final QueryConnHolder queryConnHolder;

    public WrapNextCloseAll(ResultSet resultSet, PreparedStatement ps, QueryConnHolder queryConnHolder) {
        super(resultSet, ps);
        this.queryConnHolder = queryConnHolder;
    }

    @Override
    public void close() throws SQLException {
        // The result set and statement close before their connection. Because next() calls
        // close(), reading past the last row closes the connection too.
        super.close();
        queryConnHolder.close();
    }
}
