package kd.bos.xdb.mergeengine.orderby.segmerge;

import java.sql.SQLException;

/**
 * Rows of several sorted sources in one order.
 */
public interface SetsOrderBy {

    /**
     * Moves to the next row; false when there is none.
     */
    boolean hasNext() throws SQLException;

    /**
     * The current row.
     */
    Object[] next();

    /**
     * A value of the current row, 0-based.
     */
    default Object get(int index) {
        return next()[index];
    }

    void close() throws SQLException;
}
