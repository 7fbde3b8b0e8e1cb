/*
 * Feeds MergeOrderBy from JDBC result sets, copying each row into a new array sized to its set's
 * column count. close shuts every still-open set together with its statement.
 */
package kd.bos.xdb.mergeengine.orderby.segmerge;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.xdb.merge.feature.OrderByInfo;

/**
 * Merges sorted result sets, each read as rows of all its columns.
 */
public class ResultSetsOrderBy extends MergeOrderBy {

    private final ResultSet[] resultSets;
    private final int[] columnCounts;

    public ResultSetsOrderBy(ResultSet[] resultSets, OrderByInfo orderByInfo) {
        super(resultSets.length, orderByInfo);
        this.resultSets = resultSets;
        this.columnCounts = new int[resultSets.length];
    }

    @Override
    protected Object[] read(int source) throws SQLException {
        ResultSet rs = resultSets[source];
        // A count of 0 means not yet looked up, so the metadata is read once per source, before
        // that source's first next().
        if (columnCounts[source] == 0) {
            columnCounts[source] = rs.getMetaData().getColumnCount();
        }
        if (!rs.next()) {
            return null;
        }
        Object[] row = new Object[columnCounts[source]];
        for (int i = 0; i < row.length; i++) {
            // JDBC columns count from 1.
            row[i] = rs.getObject(i + 1);
        }
        return row;
    }

    @Override
    public void close() throws SQLException {
        for (ResultSet rs : resultSets) {
            if (!rs.isClosed()) {
                // The statement is fetched before close, since JDBC allows getStatement to throw
                // on a closed result set.
                Statement st = rs.getStatement();
                rs.close();
                if (st != null) {
                    st.close();
                }
            }
        }
    }
}
