/*
 * Supplies the TableManager, which callers can give as a lambda.
 */
package kd.bos.xdb.tablemanager;

public interface TableManagerFactory {

	TableManager getTableManager();
}
