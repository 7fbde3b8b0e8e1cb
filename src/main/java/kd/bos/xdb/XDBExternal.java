package kd.bos.xdb;

import java.sql.ResultSet;
import java.util.function.Consumer;

/**
 * Database access handed in by the library's caller through XDBConfig.setup; each scope gets its
 * own instance and closes it when done.
 */
public abstract class XDBExternal implements AutoCloseable {

	public static XDBExternal requiresNew(String name) {
		XDBLogable.log.debug("XDBExternal requiresNew: {}", name);
		return XDBConfig.getXDBExternalSupplier().get();
	}

	public abstract void query(String dbRoute, String sql, Object[] params, Consumer<ResultSet> consumer);

	public abstract void execute(String dbRoute, String sql);

	@Override
	public abstract void close();
}
