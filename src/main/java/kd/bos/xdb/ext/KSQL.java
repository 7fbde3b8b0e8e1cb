/*
 * Rewrites KSQL for the current connection's database type, or returns it unchanged when no
 * translator is configured.
 */
package kd.bos.xdb.ext;

import kd.bos.xdb.XDBConfig;

public class KSQL {

	public static String dialect(String ksql) {
		KSQLTransfer transfer = XDBConfig.get().getKSqlTransfer();
		return transfer == null ? ksql : transfer.transfer(ksql, ExtContext.get().getDBType());
	}
}
