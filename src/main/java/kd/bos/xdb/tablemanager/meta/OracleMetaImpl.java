/*
 * Builds Oracle-style DDL that adds a column, adds or drops an index, or drops a primary-key
 * constraint, and runs it on the given route. Every statement goes through execute. It opens a
 * fresh XDBExternal scope, passes the SQL through NoShardingHint.genNoShardingSQL and
 * KSQL.dialect, and closes the scope afterward.
 */
package kd.bos.xdb.tablemanager.meta;

import java.util.stream.Collectors;

import kd.bos.xdb.XDBExternal;
import kd.bos.xdb.ext.KSQL;
import kd.bos.xdb.hint.NoShardingHint;

/**
 * Oracle-style DDL for columns and indexes; dialects of the Oracle family read their dictionary
 * in subclasses.
 */
public abstract class OracleMetaImpl extends MetaAbs {

	@Override
	public void addColumn(String dbRoute, String table, Column column) {
		StringBuilder sql = new StringBuilder("alter table ").append(table).append(" add ");
		sql.append(column.getColumnName()).append(' ').append(column.getDataType());
		// Precision wins over length. Column F1 of type number with precision 10, scale 2 and
		// nullable false on T gives "alter table T add F1 number(10,2) not null".
		if (column.getDataPrecision() > 0) {
			sql.append('(').append(column.getDataPrecision()).append(',').append(column.getDataScale()).append(')');
		} else if (column.getDataLength() > 0) {
			sql.append('(').append(column.getDataLength()).append(')');
		}
		if (column.getDataDefault() != null) {
			sql.append(" default ").append(column.getDataDefault());
		}
		if (!column.isNullable()) {
			sql.append(" not null");
		}
		execute("addColumn", dbRoute, sql.toString());
	}

	@Override
	public void dropIndex(String dbRoute, String table, String index) {
		execute("dropIndex", dbRoute, "drop index " + index);
	}

	@Override
	public void dropPkIndex(String dbRoute, String table, String index) {
		// The key goes as a constraint of table, whereas dropIndex names the index alone.
		execute("dropPkIndex", dbRoute, "alter table " + table + " drop constraint " + index);
	}

	@Override
	public void addIndex(String dbRoute, String table, IndexInfo index) {
		// Columns are joined with commas by IndexColumnString.toString, so F1 ascending and F2
		// descending give (F1,F2 DESC).
		String columns = index.getIndexColumns().stream().map(String::valueOf).collect(Collectors.joining(","));
		execute("addIndex", dbRoute, "create " + (index.isUnique() ? "unique " : "") + "index " + index.getIndexName()
				+ " on " + table + " (" + columns + ")");
	}

	/**
	 * The scope is labeled by name and closed by try-with-resources even when execution throws.
	 */
	private void execute(String name, String dbRoute, String sql) {
		try (XDBExternal xdbe = XDBExternal.requiresNew(name)) {
			xdbe.execute(dbRoute, KSQL.dialect(NoShardingHint.genNoShardingSQL(sql)));
		}
	}
}
