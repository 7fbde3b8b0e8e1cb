package kd.bos.xdb.ext;

import kd.bos.xdb.datasource.DBType;

/**
 * The caller's translator from KSQL to a database dialect.
 */
public interface KSQLTransfer {

	String transfer(String ksql, DBType dbType);
}
