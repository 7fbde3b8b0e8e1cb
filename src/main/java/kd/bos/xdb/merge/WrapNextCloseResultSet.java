package kd.bos.xdb.merge;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.jooq.tools.jdbc.DefaultResultSet;

/**
 * Closes the result set and its statement once next() finds no more rows. The metadata is cached
 * just before, so it can still be read afterwards.
 */
public class WrapNextCloseResultSet extends DefaultResultSet {

    private final PreparedStatement ps;
    private ResultSetMetaData closedMetaData;

    public WrapNextCloseResultSet(ResultSet resultSet, PreparedStatement ps) {
        super(resultSet, ps);
        this.ps = ps;
    }

    @Override
    public boolean next() throws SQLException {
        boolean hasNext = super.next();
        if (!hasNext) {
            close();
        }
        return hasNext;
    }

    @Override
    public void close() throws SQLException {
        if (closedMetaData == null) {
            closedMetaData = new CacheResultSetMetaData(super.getMetaData());
            super.close();
            ps.close();
        }
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return closedMetaData != null ? closedMetaData : super.getMetaData();
    }
}
