/*
 * Tests DMMetaImpl's metadata reads and DDL against an H2 database that DmDictionary dresses as a
 * Dameng server. createTables builds T_ORD, which has a two-column key, a unique index with a
 * descending column and two plain indexes, and T_DDL, which the DDL test alters. Before each test,
 * setUp registers the connection as the DM type, points the external runner at the same URL and
 * sets the route to main. record then swaps in a runner that logs route and SQL, still running
 * queries but dropping other statements, so tests can see what would be issued. The index limit
 * setting stays false except inside one try block.
 */
package kd.bos.xdb.tablemanager.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dm.DmDictionary;
import kd.bos.db.JdbcConnectionProvider;
import kd.bos.db.JdbcXDBExternal;
import kd.bos.util.ConfigurationUtil;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.datasource.DBType;
import kd.bos.xdb.ext.ExtContext;
import kd.bos.xdb.tablemanager.AliasManager;

class DMMetaImplTest {

	/**
	 * DB_CLOSE_DELAY=-1 lets each connection that JdbcXDBExternal opens from this URL see the same
	 * tables.
	 */
	static final String URL = "jdbc:h2:mem:dmmeta;DB_CLOSE_DELAY=-1";
	static final String LIMIT = "xdb.index.standard.limit";
	/**
	 * A shared instance, and the tables are shared across tests. Only the ddl test changes
	 * anything, and only T_DDL, so the T_ORD tests do not depend on test order.
	 */
	static final DMMetaImpl meta = DMMetaImpl.instance;
	static Connection conn;
	/**
	 * JUnit creates a new test instance per method by default, so each test starts with an empty
	 * list.
	 */
	final List<String> calls = new ArrayList<>();

	@BeforeAll
	static void createTables() throws Exception {
		conn = DriverManager.getConnection(URL);
		DmDictionary.install(conn);
		try (Statement st = conn.createStatement()) {
			// The key lists LINE before ID, the reverse of column order, so the key's column order
			// cannot simply follow column ids.
			st.execute("create table T_ORD(ID bigint not null, LINE int not null, NAME varchar(50) default 'x' not null,"
					+ " AMT decimal(10,2), constraint PK_T_ORD primary key(LINE, ID))");
			st.execute("comment on column T_ORD.NAME is 'the name'");
			// A unique index with a DESC column checks that direction is kept both when reading
			// indexes and when generating create SQL.
			st.execute("create unique index IDX_ORD_U on T_ORD(AMT desc, NAME)");
			st.execute("create index IDX_ORD_N on T_ORD(NAME)");
			// This index does not start with IDX_. It is the one left out once the standard limit
			// is switched on.
			st.execute("create index ORD_FREE on T_ORD(AMT)");
			st.execute("create table T_DDL(ID int not null, A varchar(10), B int, constraint PK_T_DDL primary key(ID))");
			st.execute("create index IDX_DDL_A on T_DDL(A)");
		}
		ConfigurationUtil.set(LIMIT, "false");
	}

	@BeforeEach
	void setUp() {
		// Runs again before each test because record replaces this setup with one that has no
		// connection provider.
		XDBConfig.setup(null, null, null, new JdbcConnectionProvider(conn, DBType.dm), () -> new JdbcXDBExternal(URL));
		ExtContext.get().setDBRoute("main");
	}

	/** Records each statement with its route; queries run, other statements don't. */
	void record() {
		XDBConfig.setup(null, null, null, null, () -> new JdbcXDBExternal(URL) {
			@Override
			public void query(String route, String sql, Object[] params, Consumer<ResultSet> consumer) {
				calls.add(route + ":" + sql);
				super.query(route, sql, params, consumer);
			}

			@Override
			public void execute(String route, String sql) {
				// Skipping super means DDL such as a rename is only logged, so it can name tables
				// that do not exist.
				calls.add(route + ":" + sql);
			}
		});
	}

	static Set<String> indexes(String table) {
		return meta.queryIndexInfos(table).stream()
				.map(i -> i.getIndexName() + " " + i.isUnique() + " " + i.getIndexColumns()).collect(Collectors.toSet());
	}

	@Test
	void queryColumns() {
		// The lowercase name still finds T_ORD.
		List<String> columns = meta.queryColumns("t_ord").stream().map(c -> c.getColumnId() + " " + c.getColumnName() + " "
				+ c.getDataType() + " " + c.getDataLength() + " " + c.getDataPrecision() + "," + c.getDataScale() + " "
				+ c.isNullable() + " " + c.getDataDefault() + " " + c.getColumnComment()).collect(Collectors.toList());
		// Numeric columns have no character length and the character column has no precision, so
		// those values read as 0. The default keeps its quotes, as in 'x'.
		assertEquals(List.of("1 ID BIGINT 0 0,0 false null null", "2 LINE INTEGER 0 0,0 false null null",
				"3 NAME CHARACTER VARYING 50 0,0 false 'x' the name", "4 AMT NUMERIC 0 10,2 true null null"), columns);
	}

	@Test
	void queryPkInfo() {
		PkInfo pk = meta.queryPkInfo("T_ORD");
		assertEquals("PK_T_ORD", pk.getIndexName());
		// Only the first 11 characters of the alias are fixed; whatever follows is not checked.
		assertEquals("PRIMARY_KEY", pk.getAliasName().substring(0, 11));
		assertEquals("[LINE, ID]", pk.getColumns().toString());
	}

	@Test
	void createIndexSql() {
		PkInfo pk = meta.queryPkInfo("T_ORD");
		Set<String> all = new TreeSet<>();
		// The primary key is passed in and does not show up among the generated indexes. Alias
		// names come from AliasManager rather than being hard-coded.
		meta.createIndexSql("t_new", "T_ORD", pk).forEach(i -> all.add(i.getIndexName() + ": " + i.getCreateIndexSql()));
		AliasManager alias = AliasManager.get();
		assertEquals(new TreeSet<>(List.of(
				"IDX_ORD_N: CREATE INDEX " + alias.getIndexAliasName("T_NEW", "IDX_ORD_N") + " ON T_NEW (\"NAME\")",
				"IDX_ORD_U: CREATE UNIQUE INDEX " + alias.getIndexAliasName("T_NEW", "IDX_ORD_U") + " ON T_NEW (\"AMT\" DESC,\"NAME\")",
				"ORD_FREE: CREATE INDEX " + alias.getIndexAliasName("T_NEW", "ORD_FREE") + " ON T_NEW (\"AMT\")")), all);
		ConfigurationUtil.set(LIMIT, "true");
		try {
			// With the limit on, ORD_FREE is dropped and only the IDX_-prefixed indexes remain.
			assertEquals(Set.of("IDX_ORD_N", "IDX_ORD_U"),
					meta.createIndexSql("t_new", "T_ORD", pk).stream().map(CreateIndexSqlInfo::getIndexName).collect(Collectors.toSet()));
		} finally {
			ConfigurationUtil.set(LIMIT, "false");
		}
	}

	@Test
	void queryIndexInfos() {
		assertEquals(Set.of("PK_T_ORD true [LINE, ID]", "IDX_ORD_U true [AMT DESC, NAME]", "IDX_ORD_N false [NAME]",
				"ORD_FREE false [AMT]"), indexes("T_ORD"));
	}

	@Test
	void ddl() {
		Column c = new Column();
		c.setColumnName("C");
		c.setDataType("VARCHAR");
		c.setDataLength(20);
		c.setDataDefault("'z'");
		// Dropping B before adding C makes the column list ID, A, C.
		meta.dropColumn("T_DDL", "B");
		meta.addColumn("T_DDL", c);
		meta.dropIndex("T_DDL", "IDX_DDL_A");
		meta.dropPkIndex("T_DDL", "PK_T_DDL");
		IndexInfo index = new IndexInfo();
		index.setIndexName("IDX_DDL_C");
		index.setUnique(true);
		// false gives C DESC and true gives a plain ID, so the flag marks ascending order.
		index.addIndexColumn(new IndexColumnString("C", false));
		index.addIndexColumn(new IndexColumnString("ID", true));
		meta.addIndex("T_DDL", index);
		assertEquals("[ID, A, C]", meta.queryColumns("T_DDL").stream().map(Column::getColumnName).collect(Collectors.toList()).toString());
		Column added = meta.queryColumns("T_DDL").get(2);
		assertEquals("CHARACTER VARYING 20 'z' false", added.getDataType() + " " + added.getDataLength() + " "
				+ added.getDataDefault() + " " + added.isNullable());
		// After dropPkIndex, queryPkInfo still returns an object, but with a null index name.
		assertNull(meta.queryPkInfo("T_DDL").getIndexName());
		assertEquals(Set.of("IDX_DDL_C true [C DESC, ID]"), indexes("T_DDL"));
	}

	@Test
	void renameTable() {
		record();
		meta.renameTable("t_a", "t_b");
		// The names come out upper-cased. The rename runs as a procedure call with a noSharding
		// hint on the route set in setUp.
		assertEquals(List.of("main:/*+ noSharding */ exec p_ModifyObjectName '', 'T_A', 'T_B', 'OBJECT',''"), calls);
	}

	@Test
	void queryIndexInfosReadsPkOnGivenRoute() {
		record();
		List<IndexInfo> infos = meta.queryIndexInfos("other", "T_ORD");
		// Both dictionary queries, the index list and the key, go to the given route rather than
		// main.
		assertEquals(List.of("other", "other"), calls.stream().map(s -> s.substring(0, s.indexOf(':'))).collect(Collectors.toList()));
		// The key index must appear exactly once, not once from each of the two queries.
		assertEquals(1, infos.stream().filter(i -> i.getIndexName().equals("PK_T_ORD")).count());
	}
}
