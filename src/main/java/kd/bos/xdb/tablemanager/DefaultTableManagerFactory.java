/*
 * Hands every caller the same TableManager, which is created when this class loads.
 */
package kd.bos.xdb.tablemanager;

public class DefaultTableManagerFactory implements TableManagerFactory {

	private static final TableManager tableManager = new TableManager();

	@Override
	public TableManager getTableManager() {
		return tableManager;
	}
}
