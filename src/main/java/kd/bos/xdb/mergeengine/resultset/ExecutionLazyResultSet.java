package kd.bos.xdb.mergeengine.resultset;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.datasource.ConnectionProvider;
import kd.bos.xdb.merge.ResultSetFactory;

/**
 * The per-shard SQLs of one query, each run only when its result set is first asked for.
 */
public class ExecutionLazyResultSet {

    private final List<String> sqls;
    private final Object[] params;
    private final ResultSet[] resultSets;
    private final List<PreparedStatement> statements = new ArrayList<>();
    private boolean stream;
    /**
     * Index of the result set that getResultSet() and next() work on.
     */
    private int current;
    /**
     * Number of result sets handed out by getResultSetSet.
     */
    private int handedOut;

    public ExecutionLazyResultSet(List<String> sqls, Object[] params) {
        this.sqls = sqls;
        this.params = params;
        this.resultSets = new ResultSet[sqls.size()];
    }

    public int getSqlsLength() {
        return sqls.size();
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public ResultSet getResultSet() throws SQLException {
        return open(current);
    }

    private ResultSet open(int i) throws SQLException {
        if (resultSets[i] == null) {
            PreparedStatement ps = ConnectionProvider.get().getConnectionHolder().getConnection()
                .prepareStatement(sqls.get(i));
            statements.add(ps);
            if (stream) {
                ps.setFetchSize(XDBConfig.get().getQueryFetchSize());
            }
            for (int p = 0; p < params.length; p++) {
                ps.setObject(p + 1, params[p]);
            }
            resultSets[i] = ResultSetFactory.get(ps, null);
        }
        return resultSets[i];
    }

    /**
     * Every result set not yet handed out, the first included.
     */
    public ResultSet[] getResultSetSet() throws SQLException {
        return getResultSetSet(sqls.size() - handedOut);
    }

    /**
     * The next n result sets not yet handed out, fewer at the end.
     */
    public ResultSet[] getResultSetSet(int n) throws SQLException {
        ResultSet[] set = new ResultSet[Math.min(n, sqls.size() - handedOut)];
        for (int i = 0; i < set.length; i++) {
            set[i] = open(handedOut++);
        }
        return set;
    }

    /**
     * Moves row by row through each SQL's result set in turn.
     */
    public boolean next() throws SQLException {
        while (!getResultSet().next()) {
            if (current == sqls.size() - 1) {
                return false;
            }
            current++;
        }
        return true;
    }

    public void close() throws SQLException {
        for (PreparedStatement ps : statements) {
            ps.close();
        }
    }
}
