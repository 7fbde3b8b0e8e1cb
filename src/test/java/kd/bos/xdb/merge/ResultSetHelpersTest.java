/*
 * Tests the merge package's result-set helpers against one H2 table holding a single row, so each
 * query yields one row and then the end. prepare registers a JdbcConnectionProvider of the chosen
 * database type before preparing the query. The tests differ only in that type and in the
 * connection holder, showing how ResultSetFactory.get wraps or passes through the driver's result
 * set and what it closes at the end.
 */
package kd.bos.xdb.merge;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.JdbcConnectionProvider;
import kd.bos.xdb.datasource.ConnectionProvider;
import kd.bos.xdb.datasource.DBType;
import kd.bos.xdb.mergeengine.QueryConnHolder;

class ResultSetHelpersTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its connections close. The table
     * from createTable therefore survives the test whose connection the holder closes.
     */
    private static final String URL = "jdbc:h2:mem:helpers;DB_CLOSE_DELAY=-1";
    private static final String QUERY = "select id, name, amount from item";

    @BeforeAll
    static void createTable() throws SQLException {
        try (Connection conn = DriverManager.getConnection(URL)) {
            conn.createStatement().execute("create table item(id bigint auto_increment primary key, "
                + "name varchar(20) not null, amount decimal(10,2))");
            // Exactly one row, with its id from auto_increment; the tests expect next() to be true
            // once and then false.
            conn.createStatement().execute("insert into item(name, amount) values ('a', 1.50)");
        }
    }

    private static PreparedStatement prepare(Connection conn, DBType dbType) throws SQLException {
        // This type is the only difference between the postgresql and oracle tests, so it is what
        // steers ResultSetFactory.get.
        ConnectionProvider.set(new JdbcConnectionProvider(conn, dbType));
        return conn.prepareStatement(QUERY);
    }

    @Test
    void metadataIsCopiedWholeOrTrimmed() throws SQLException {
        try (Connection conn = DriverManager.getConnection(URL);
            ResultSet rs = conn.createStatement().executeQuery(QUERY)) {
            ResultSetMetaData md = rs.getMetaData();
            CacheResultSetMetaData all = new CacheResultSetMetaData(md);
            assertEquals(3, all.getColumnCount());
            for (int i = 1; i <= 3; i++) {
                assertEquals(md.getColumnLabel(i), all.getColumnLabel(i));
                assertEquals(md.getColumnType(i), all.getColumnType(i));
                assertEquals(md.getColumnTypeName(i), all.getColumnTypeName(i));
                assertEquals(md.isNullable(i), all.isNullable(i));
                assertEquals(md.isAutoIncrement(i), all.isAutoIncrement(i));
                assertEquals(md.getPrecision(i), all.getPrecision(i));
                assertEquals(md.getScale(i), all.getScale(i));
                assertEquals(md.getTableName(i), all.getTableName(i));
                assertEquals(md.getColumnClassName(i), all.getColumnClassName(i));
            }
            // The count constructor keeps the first n columns: with 2, column 2 is still NAME,
            // which H2 upper-cases from the unquoted identifier.
            CacheResultSetMetaData trimmed = new CacheResultSetMetaData(md, 2);
            assertEquals(2, trimmed.getColumnCount());
            assertEquals("NAME", trimmed.getColumnLabel(2));
        }
    }

    @Test
    void holderIsClosedAfterTheLastRow() throws SQLException {
        // Kept out of try-with-resources because the test expects the holder to close this
        // connection.
        Connection conn = DriverManager.getConnection(URL);
        PreparedStatement ps = prepare(conn, DBType.oracle);
        ResultSet rs = ResultSetFactory.get(ps, new QueryConnHolder(conn));
        assertTrue(rs.next());
        assertFalse(ps.isClosed());
        // Reading past the last row closes the statement and, through the QueryConnHolder, the
        // connection; after the first row both are still open.
        assertFalse(rs.next());
        assertTrue(ps.isClosed());
        assertTrue(conn.isClosed());
    }

    @Test
    void postgresqlResultSetClosesItselfAndKeepsMetadata() throws SQLException {
        try (Connection conn = DriverManager.getConnection(URL)) {
            PreparedStatement ps = prepare(conn, DBType.postgresql);
            ResultSet rs = ResultSetFactory.get(ps, null);
            assertTrue(rs.next());
            // With no holder the postgresql path closes its statement at the end but leaves the
            // connection open. Its metadata stays readable after that close.
            assertFalse(rs.next());
            assertTrue(ps.isClosed());
            assertFalse(conn.isClosed());
            assertEquals("AMOUNT", rs.getMetaData().getColumnLabel(3));
        }
    }

    @Test
    void oracleGetsTheDriversResultSet() throws SQLException {
        try (Connection conn = DriverManager.getConnection(URL)) {
            PreparedStatement ps = prepare(conn, DBType.oracle);
            ResultSet rs = ResultSetFactory.get(ps, null);
            // For oracle with no holder, the driver's result set comes back unwrapped, and its
            // statement is the prepared one.
            assertFalse(rs instanceof WrapNextCloseResultSet);
            assertSame(ps, rs.getStatement());
        }
    }
}
