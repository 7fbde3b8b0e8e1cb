/*
 * Base for Imeta implementations. Each overload without a route reads
 * ExtContext.get().getDBRoute() at call time and delegates to the overload that takes a route.
 * Dropping a column and renaming a table are built and executed here, each in its own requiresNew
 * XDBExternal scope. Lenient numeric parsers turn dictionary text into numbers.
 */
package kd.bos.xdb.tablemanager.meta;

import java.util.List;
import java.util.Locale;

import kd.bos.xdb.XDBExternal;
import kd.bos.xdb.XDBLogable;
import kd.bos.xdb.ext.ExtContext;
import kd.bos.xdb.ext.KSQL;
import kd.bos.xdb.hint.NoShardingHint;

public abstract class MetaAbs implements Imeta,XDBLogable{
	/**
	 * Parsed through Double, so "12.0" gives 12 and "3.9" truncates to 3; null gives 0, and text
	 * that fails to parse is logged and also gives 0.
	 */
	protected int parseIntNullAsZero(String s) {
		try {
			return s == null ? 0 : Double.valueOf(s).intValue();
		} catch (Throwable e) {
			log.error("kd.bos.xdb.tablemanager.meta.MetaAbs parseIntNullAsZero,param:"+s, e);
			return 0;
		}
	}

	protected long parseLongNullAsZero(String s) {
		try {
			// Same as the int version, but values beyond the long range saturate at Long.MAX_VALUE
			// or Long.MIN_VALUE through Double.longValue.
			return s == null ? 0 : Double.valueOf(s).longValue();
		} catch (Throwable e) {
			log.error("kd.bos.xdb.tablemanager.meta.MetaAbs parseLongNullAsZero,param:"+s, e);
			return 0;
		}
	}

	@Override
	public List<Column> queryColumns(String table) {
		return queryColumns(ExtContext.get().getDBRoute(),table);
	}

	@Override
	public void addColumn(String table, Column column) {
		addColumn(ExtContext.get().getDBRoute(),table,column);
	}
	
	@Override
	public void dropColumn(String table,String column) {
		dropColumn(ExtContext.get().getDBRoute(),table,column);
	}
	
	@Override
	public void dropColumn(String dbRoute,String table,String column) {
		try(XDBExternal xdbe = XDBExternal.requiresNew("dropColumn")){
			// Table and column names are concatenated exactly as passed, with no case change or
			// quoting.
			String sql = "alter table "+table+" drop column "+column;
			sql = KSQL.dialect(NoShardingHint.genNoShardingSQL(sql));
			xdbe.execute(dbRoute,sql);
		}
	}

	@Override
	public PkInfo queryPkInfo(String table) {
		return queryPkInfo(ExtContext.get().getDBRoute(), table);
	}

	@Override
	public List<IndexInfo> queryIndexInfos(String likeTable) {
		return queryIndexInfos(ExtContext.get().getDBRoute(),likeTable);
	}

	@Override
	public List<CreateIndexSqlInfo> createIndexSql(String table, String likeTable, PkInfo pkInfo) {
		return createIndexSql(ExtContext.get().getDBRoute(),table,likeTable,pkInfo);
	}

	@Override
	public void dropIndex(String table, String index) {
		dropIndex(ExtContext.get().getDBRoute(),table,index);
	}

	@Override
	public void dropPkIndex(String table, String index) {
		dropPkIndex(ExtContext.get().getDBRoute(),table,index);
	}

	@Override
	public void addIndex(String table, IndexInfo index) {
		addIndex(ExtContext.get().getDBRoute(),table,index);
	}

	@Override
	public void renameTable(String fromTable, String toTable) {
		renameTable(ExtContext.get().getDBRoute(),fromTable,toTable);
	}

	@Override
	public void renameTable(String dbRoute,String fromTable, String toTable) {
		try(XDBExternal xdbe = XDBExternal.requiresNew("renameTable")){
			StringBuilder renameSql = new StringBuilder();
			// Calls p_ModifyObjectName with both names upper-cased; for example renameTable(r,
			// "t_a", "t_b") executes "exec p_ModifyObjectName '', 'T_A', 'T_B', 'OBJECT',''".
			renameSql.append("exec p_ModifyObjectName '', '").append(fromTable.toUpperCase(Locale.ENGLISH)).append("', '");
			renameSql.append(toTable.toUpperCase(Locale.ENGLISH));
			renameSql.append("', 'OBJECT',''");
			// This statement gets only the no-sharding hint and, unlike the others here, is not
			// passed through KSQL.dialect.
			String sql = NoShardingHint.genNoShardingSQL(renameSql.toString());
			xdbe.execute(dbRoute,sql);
		}
	}
}
