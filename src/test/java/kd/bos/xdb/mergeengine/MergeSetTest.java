/*
 * Checks that merge sets over per-table query results give the same rows as one query over the
 * union of those tables. createShards fills a shared in-memory H2 database with twelve tables.
 * open parses a query with druid and runs it on each table through a lazy result set. It then
 * picks a grouped, ordered or pass-through merge set from the parsed features. expected runs the
 * same query over a union all of the tables, and check compares the two lists in order. The
 * per-store size is a global setting, so tests that change it put it back to 10 in a finally
 * block.
 */
package kd.bos.xdb.mergeengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;

import kd.bos.db.JdbcConnectionProvider;
import kd.bos.util.ConfigurationUtil;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.datasource.DBType;
import kd.bos.xdb.merge.feature.MergeFeatureVisitor;
import kd.bos.xdb.merge.feature.SelectFeature;
import kd.bos.xdb.mergeengine.groupby.segmerge.GroupbyAndOrderbySameMergeSet;
import kd.bos.xdb.mergeengine.iterator.IteratorMergeSet;
import kd.bos.xdb.mergeengine.orderby.segmerge.OrderBySegMergeSet;
import kd.bos.xdb.mergeengine.resultset.AbstractMergeSet;
import kd.bos.xdb.mergeengine.resultset.ExecutionLazyResultSet;

/**
 * Shard tables t_0..t_11: shard i holds i % 4 rows (id = i + 12k, grp 'a' for even k, v = id * 7 % 10).
 */
class MergeSetTest {

    /**
     * Configuration key the parameterized and failure tests set through ConfigurationUtil; 10 is
     * the value every test restores.
     */
    static final String PER_STORE = "xdb.merge.per.store.size";
    static Connection conn;

    @BeforeAll
    static void createShards() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive for the whole run, even when
        // no connection is open.
        conn = DriverManager.getConnection("jdbc:h2:mem:mergeset;DB_CLOSE_DELAY=-1");
        // Registers the H2 connection under the MySQL type, which matches the druid dialect that
        // open parses with.
        XDBConfig.setup(null, null, null, new JdbcConnectionProvider(conn, DBType.mysql), null);
        try (Statement st = conn.createStatement()) {
            for (int i = 0; i < 12; i++) {
                st.execute("create table t_" + i + "(id int, grp varchar(5), v bigint)");
                // Table i gets i % 4 rows, so t_0, t_4 and t_8 stay empty. For example, t_3 gets k
                // = 0..2: ids 3, 15, 27, grp a, b, a, and v = 21 % 10 = 1, 105 % 10 = 5, 189 % 10
                // = 9.
                for (int k = 0; k < i % 4; k++) {
                    int id = i + 12 * k;
                    st.execute("insert into t_" + i + " values(" + id + ", '" + (k % 2 == 0 ? "a" : "b") + "', "
                        + id * 7 % 10 + ")");
                }
            }
        }
    }

    static String[] shards(int n) {
        String[] tables = new String[n];
        for (int i = 0; i < n; i++) {
            tables[i] = "t_" + i;
        }
        return tables;
    }

    /**
     * Runs the rewritten SQL on each table and opens the merge set a caller would choose.
     */
    static AbstractMergeSet open(String sql, String... tables) throws SQLException {
        SQLSelectStatement stmt = (SQLSelectStatement) SQLUtils.parseSingleStatement(sql, DbType.mysql);
        SelectFeature sf = new MergeFeatureVisitor(stmt).getSelectFeature();
        List<String> sqls = new ArrayList<>();
        for (String table : tables) {
            // The word boundaries match only a standalone t, so letters inside words such as count
            // or select stay as they are. The text comes from druid's printout of the parsed
            // statement, not from the input string.
            sqls.add(stmt.toString().replaceAll("\\bt\\b", table));
        }
        ExecutionLazyResultSet lazy = new ExecutionLazyResultSet(sqls, new Object[0]);
        // Any aggregate or group by selects the grouped merge, even when the query also has an
        // order by. Otherwise an order by selects the segment merge, and a plain query streams the
        // tables one after another.
        if (sf.hasAggregate() || sf.getGroupByInfo() != null) {
            return new GroupbyAndOrderbySameMergeSet(lazy, sf);
        }
        return sf.getOrderByInfo() != null ? new OrderBySegMergeSet(lazy, sf) : new IteratorMergeSet(lazy);
    }

    /**
     * All merged rows as strings, as many columns as the metadata shows before and after reading.
     */
    static List<List<String>> rows(AbstractMergeSet ms) throws SQLException {
        // The column count is read before the first next and asserted again after the last row, so
        // metadata must not change while rows are read.
        int n = ms.getMetaData().getColumnCount();
        List<List<String>> rows = new ArrayList<>();
        while (ms.next()) {
            List<String> row = new ArrayList<>();
            for (int c = 0; c < n; c++) {
                // Columns are addressed from 0 here, unlike the 1-based JDBC indexes used in
                // expected.
                row.add(ms.get(c, String.class));
            }
            rows.add(row);
        }
        assertEquals(n, ms.getMetaData().getColumnCount());
        ms.close();
        return rows;
    }

    /**
     * The rows of the SQL on one table holding the rows of the first n shards, in shard order.
     */
    static List<List<String>> expected(String sql, int n) throws SQLException {
        // $0 is the whole match. With n = 2, "t_0 union all t_1" becomes "select * from t_0 union
        // all select * from t_1".
        String union = String.join(" union all ", shards(n)).replaceAll("t_\\d+", "select * from $0");
        List<List<String>> rows = new ArrayList<>();
        try (Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery(sql.replaceAll("\\bt\\b", "(" + union + ") t"))) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                    row.add(rs.getString(c));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    static void check(String sql, int n) throws SQLException {
        // The lists are compared in order, so the merged rows must match the sort, or the table
        // order when there is no order by.
        assertEquals(expected(sql, n), rows(open(sql, shards(n))), sql);
    }

    @Test
    void passThroughKeepsShardOrder() throws SQLException {
        // Tables t_0..t_3 hold 0 + 1 + 2 + 3 = 6 rows, which must come back in table order.
        check("select id, grp from t", 4);
    }

    /**
     * 4 SQLs are streamed; 12 make 4 segment stores; with per.store.size 2 a background task
     * merges the stores while segments are built.
     */
    @ParameterizedTest
    @CsvSource({ "4, 10", "12, 10", "12, 2" })
    void orderedAndGroupedGiveSameRowsOnEachPath(int n, String perStore) throws SQLException {
        ConfigurationUtil.set(PER_STORE, perStore);
        try {
            // The sort keys grp and id are not selected, so only the aliased v column must come
            // out.
            check("select v as name from t order by grp desc, id", n);
            check("select grp, count(*), sum(v), max(v), min(v) from t group by grp order by grp desc", n);
            // An aggregate with no group by must fold all tables into a single row.
            check("select count(*), max(v), min(v) from t", n);
        } finally {
            ConfigurationUtil.set(PER_STORE, "10");
        }
    }

    @Test
    void orderByUnselectedColumnHidesIt() throws SQLException {
        // id is ordered on but not selected, so the metadata must hide it.
        AbstractMergeSet ms = open("select v as name from t order by id", shards(4));
        assertEquals(1, ms.getMetaData().getColumnCount());
        assertTrue(ms.next());
        // The smallest id in t_0..t_3 is 1 (t_1, k = 0), and 1 * 7 % 10 = 7.
        assertEquals(Integer.valueOf(7), ms.get("name", Integer.class));
        ms.close();
    }

    @Test
    void groupsSpreadOverShardsCombine() throws SQLException {
        // a: ids 1, 2, 3, 27 (v 7, 4, 1, 9); b: ids 14, 15 (v 8, 5)
        assertEquals(List.of(List.of("a", "9", "1", "4", "21"), List.of("b", "8", "5", "2", "13")),
            rows(open("select grp, max(v), min(v), count(*), sum(v) from t group by grp", shards(4))));
    }

    /**
     * On the background path each failure must still end its merge task, or the pool runs out.
     */
    @Test
    void failingShardSqlThrowsFromConstructorAndFreesItsMergeThread() {
        String[] tables = shards(12);
        // The sixth table does not exist, so its query fails while the other eleven succeed.
        tables[5] = "t_missing";
        ConfigurationUtil.set(PER_STORE, "2");
        try {
            // The loop runs as many rounds as the merge parallel size allows. If every failed open
            // kept a merge thread, the final check would have none left and would hang;
            // assertTimeoutPreemptively turns that hang into a failure after 20 seconds.
            for (int i = 0; i < XDBConfig.getMergeStableParallelSize(); i++) {
                assertThrows(SQLException.class, () -> open("select id from t order by id", tables));
                assertThrows(SQLException.class, () -> open("select grp, count(*) from t group by grp", tables));
            }
            assertTimeoutPreemptively(Duration.ofSeconds(20), () -> check("select id from t order by id", 12));
        } finally {
            ConfigurationUtil.set(PER_STORE, "10");
        }
    }
}
