package kd.bos.db;

import java.sql.Connection;

import kd.bos.xdb.datasource.ConnectionHolder;
import kd.bos.xdb.datasource.ConnectionProvider;
import kd.bos.xdb.datasource.DBType;

/**
 * Stand-in for the platform's database access: hands out one given connection as the given
 * database type.
 */
public class JdbcConnectionProvider extends ConnectionProvider {

	private final ConnectionHolder holder;

	public JdbcConnectionProvider(Connection connection, DBType dbType) {
		this.holder = new ConnectionHolder(connection, dbType);
	}

	@Override
	public ConnectionHolder getConnectionHolder() {
		return holder;
	}
}
