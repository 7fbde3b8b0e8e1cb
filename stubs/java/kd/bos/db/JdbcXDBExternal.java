package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Consumer;

import kd.bos.xdb.XDBExternal;
import kd.bos.xdb.exception.ExceptionUtil;

/**
 * Stand-in for the platform's database access: runs statements on its own connection to a JDBC
 * URL; the route is not used.
 */
public class JdbcXDBExternal extends XDBExternal {

	private final Connection connection;

	public JdbcXDBExternal(String jdbcUrl) {
		try {
			connection = DriverManager.getConnection(jdbcUrl);
		} catch (SQLException e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	@Override
	public void query(String dbRoute, String sql, Object[] params, Consumer<ResultSet> consumer) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				consumer.accept(rs);
			}
		} catch (SQLException e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	@Override
	public void execute(String dbRoute, String sql) {
		try (Statement st = connection.createStatement()) {
			st.execute(sql);
		} catch (SQLException e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	@Override
	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			throw ExceptionUtil.wrap(e);
		}
	}
}
