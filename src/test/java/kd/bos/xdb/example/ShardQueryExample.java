/*
 * Runs two queries over four in-memory H2 tables. For each query it prints the statement as the
 * merge-feature visitor rewrote it, then the rows merged from all four tables. main creates the
 * tables and data. query parses the SQL, derives each table's SQL by renaming t, and picks the
 * merge set by whether the query groups.
 */
package kd.bos.xdb.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.stream.IntStream;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;

import kd.bos.db.JdbcConnectionProvider;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.datasource.DBType;
import kd.bos.xdb.merge.feature.MergeFeatureVisitor;
import kd.bos.xdb.merge.feature.SelectFeature;
import kd.bos.xdb.mergeengine.groupby.segmerge.GroupbyAndOrderbySameMergeSet;
import kd.bos.xdb.mergeengine.orderby.segmerge.OrderBySegMergeSet;
import kd.bos.xdb.mergeengine.resultset.AbstractMergeSet;
import kd.bos.xdb.mergeengine.resultset.ExecutionLazyResultSet;

/**
 * Prints the rewritten SQL that runs on each shard table t_0..t_3, then the merged rows.
 */
public class ShardQueryExample {

    public static void main(String[] args) throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:example");
        XDBConfig.setup(null, null, null, new JdbcConnectionProvider(conn, DBType.mysql), null);
        try (Statement st = conn.createStatement()) {
            for (int i = 0; i < 4; i++) {
                st.execute("create table t_" + i + "(id int, city varchar(10), amount int)");
                // Table t_i gets ids i and i + 4, so t_2 holds (2, 'Oslo', 20) and (6, 'Rome', 3).
                // Across the four tables, Oslo amounts are 0, 10, 20, 30 and Rome amounts are 1,
                // 2, 3, 4.
                st.execute("insert into t_" + i + " values(" + i + ", 'Oslo', " + 10 * i + "), (" + (i + 4) + ", 'Rome', "
                    + (i + 1) + ")");
            }
        }
        // city is ordered on but not selected, so the visitor adds it to the select list before
        // the per-table SQL is built.
        query("select id, amount from t order by city, amount desc");
        // Without ORDER BY the visitor appends one on city, so each table returns its rows in
        // group-key order. From the data, Oslo has 4 rows summing 60 with max 30, and Rome 4 rows
        // summing 10 with max 4.
        query("select city, count(*), sum(amount), max(amount) from t group by city");
        conn.close();
    }

    static void query(String sql) throws Exception {
        SQLSelectStatement stmt = (SQLSelectStatement) SQLUtils.parseSingleStatement(sql, DbType.mysql);
        SelectFeature sf = new MergeFeatureVisitor(stmt).getSelectFeature();
        System.out.println(stmt.toString().replaceAll("\\s+", " "));
        // Built from stmt after the visitor ran, so each table's SQL carries the rewrite. \b
        // limits the replacement to the standalone word t.
        List<String> sqls = IntStream.range(0, 4).mapToObj(i -> stmt.toString().replaceAll("\\bt\\b", "t_" + i)).toList();
        // An empty parameter array, since the SQL has no placeholders, so nothing is bound before
        // each statement runs.
        ExecutionLazyResultSet lazy = new ExecutionLazyResultSet(sqls, new Object[0]);
        AbstractMergeSet ms = sf.getGroupByInfo() != null ? new GroupbyAndOrderbySameMergeSet(lazy, sf)
            : new OrderBySegMergeSet(lazy, sf);
        int n = ms.getMetaData().getColumnCount();
        while (ms.next()) {
            for (int c = 0; c < n; c++) {
                System.out.print("  " + ms.get(c, String.class));
            }
            System.out.println();
        }
        ms.close();
    }
}
