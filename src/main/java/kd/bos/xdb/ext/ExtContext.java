package kd.bos.xdb.ext;

import kd.bos.xdb.datasource.ConnectionProvider;
import kd.bos.xdb.datasource.DBType;

/**
 * Per-thread context: the database route of the current work and its database type.
 */
public class ExtContext {

	private static final ThreadLocal<ExtContext> current = ThreadLocal.withInitial(ExtContext::new);

	private String dbRoute;

	public static ExtContext get() {
		return current.get();
	}

	public String getDBRoute() {
		return dbRoute;
	}

	public void setDBRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	public DBType getDBType() {
		return ConnectionProvider.get().getConnectionHolder().getDBType();
	}
}
