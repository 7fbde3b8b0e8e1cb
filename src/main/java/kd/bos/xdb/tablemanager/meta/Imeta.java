package kd.bos.xdb.tablemanager.meta;

import java.util.List;

/**
 * Table metadata of one database dialect; each method without a route runs on the context's
 * route.
 */
public interface Imeta {

	List<Column> queryColumns(String table);

	List<Column> queryColumns(String dbRoute, String table);

	void addColumn(String table, Column column);

	void addColumn(String dbRoute, String table, Column column);

	void dropColumn(String table, String column);

	void dropColumn(String dbRoute, String table, String column);

	PkInfo queryPkInfo(String table);

	PkInfo queryPkInfo(String dbRoute, String table);

	List<IndexInfo> queryIndexInfos(String likeTable);

	List<IndexInfo> queryIndexInfos(String dbRoute, String likeTable);

	/**
	 * The DDL that gives table the indexes of likeTable, the primary key left out.
	 */
	List<CreateIndexSqlInfo> createIndexSql(String table, String likeTable, PkInfo pkInfo);

	List<CreateIndexSqlInfo> createIndexSql(String dbRoute, String table, String likeTable, PkInfo pkInfo);

	void dropIndex(String table, String index);

	void dropIndex(String dbRoute, String table, String index);

	void dropPkIndex(String table, String index);

	void dropPkIndex(String dbRoute, String table, String index);

	void addIndex(String table, IndexInfo index);

	void addIndex(String dbRoute, String table, IndexInfo index);

	void renameTable(String fromTable, String toTable);

	void renameTable(String dbRoute, String fromTable, String toTable);
}
