package kd.bos.xdb.datasource;

/**
 * Hands out the caller's current connection with its database type.
 */
public abstract class ConnectionProvider {

	private static ConnectionProvider provider;

	public static void set(ConnectionProvider provider) {
		ConnectionProvider.provider = provider;
	}

	public static ConnectionProvider get() {
		return provider;
	}

	public abstract ConnectionHolder getConnectionHolder();
}
