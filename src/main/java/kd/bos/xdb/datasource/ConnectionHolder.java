/*
 * Pairs a JDBC connection with its database type, both fixed at construction; ExtContext reads the
 * type through ConnectionProvider.
 */
package kd.bos.xdb.datasource;

import java.sql.Connection;

public class ConnectionHolder {

	private final Connection connection;
	private final DBType dbType;

	public ConnectionHolder(Connection connection, DBType dbType) {
		this.connection = connection;
		this.dbType = dbType;
	}

	public Connection getConnection() {
		return connection;
	}

	public DBType getDBType() {
		return dbType;
	}
}
