/*
 * Reads a table's column definitions, primary key and index DDL from the current schema's user_*
 * dictionary views. Each query gets a no-sharding hint and dialect translation, then runs in its
 * own XDBExternal obtained with requiresNew and closed by try-with-resources, while a row callback
 * fills a local result. queryIndexInfos calls queryPkInfo first so it can report the primary-key
 * index under the constraint name. createIndexSql takes a PkInfo from the caller, skips that key's
 * index, and rewrites each remaining index DDL of one table to target another table under an
 * alias. Index DDL from DBMS_METADATA.GET_DDL is parsed by text position.
 */
package kd.bos.xdb.tablemanager.meta;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.XDBExternal;
import kd.bos.xdb.exception.ExceptionUtil;
import kd.bos.xdb.ext.KSQL;
import kd.bos.xdb.hint.NoShardingHint;
import kd.bos.xdb.sharding.sql.parser.SQLUtil;
import kd.bos.xdb.tablemanager.AliasManager;

public class DMMetaImpl extends OracleMetaImpl{
	/**
	 * Shared instance; the class declares no fields of its own.
	 */
	public static final DMMetaImpl instance = new DMMetaImpl();
	@Override
	public List<Column> queryColumns(String dbRoute,String table) {
		// Upper-cased with the English locale so that dictionary lookups compare against
		// upper-case names regardless of the JVM default locale.
		table = table.toUpperCase(Locale.ENGLISH);
		StringBuilder sql = new StringBuilder();
		sql.append(" select c.column_name,c.data_type,c.data_length,c.data_precision,c.data_scale,c.nullable,c.data_default,c.column_id,co.comments ");
		sql.append(" from user_tab_columns  c left join user_col_comments co on c.table_name=co.table_name and c.column_name = co.column_name ");
		sql.append(" where c.table_name= ? order by c.column_id ");
		List<Column> columnList = new ArrayList<Column>(50);
		try(XDBExternal xdbe = XDBExternal.requiresNew("queryColumns")){
			xdbe.query(dbRoute, KSQL.dialect(NoShardingHint.genNoShardingSQL(sql.toString())), new Object[] { table }, rs -> {
				try {
					while(rs.next()){
						Column column = new Column();

						String column_name = rs.getString("column_name");
						String data_type = rs.getString("data_type");

						String data_default = rs.getString("data_default");
						// Surrounding whitespace is trimmed; a null default stays null.
						data_default = data_default != null ? data_default.trim() : data_default;

						// Numeric metadata is read as text and parsed through the inherited
						// helpers, so null becomes 0 and "10.0" becomes 10.
						long data_length = parseLongNullAsZero(rs.getString("data_length"));
						int data_precision = parseIntNullAsZero(rs.getString("data_precision"));
						int data_scale = parseIntNullAsZero(rs.getString("data_scale"));
						// Only the exact value "Y" marks a column nullable; null or any other
						// value gives false.
						boolean nullable = "Y".equals(rs.getString("nullable"));

						int column_id = rs.getInt("column_id");
						String comments = rs.getString("comments");

						column.setColumnId(column_id);
						column.setColumnName(column_name);
						column.setDataType(data_type);
						column.setDataLength(data_length);
						column.setDataPrecision(data_precision);
						column.setDataScale(data_scale);
						column.setNullable(nullable);
						column.setDataDefault(data_default);
						column.setColumnComment(comments);
						columnList.add(column);
					}
				} catch (SQLException e) {
					throw ExceptionUtil.wrap(e);
				}
			});
		}
		return columnList;
	}
	
	@Override
	public PkInfo queryPkInfo(String dbRoute, String table) {
		table = table.toUpperCase(Locale.ENGLISH);
		String sql = "select cu.constraint_name,cu.column_name,au.index_name from user_cons_columns cu,user_constraints au where cu.constraint_name = au.constraint_name and au.constraint_type = 'P' and au.table_name = ?";
		
		sql = KSQL.dialect(NoShardingHint.genNoShardingSQL(sql));
		
		PkInfo pkInfo = new PkInfo();
		try(XDBExternal xdbe = XDBExternal.requiresNew("queryPkInfo")){
			xdbe.query(dbRoute, sql, new Object[] { table}, rs -> {
				try {
					// One row per key column; a table without a primary key yields an empty
					// PkInfo.
					while(rs.next()){
						String constraint_name = rs.getString("constraint_name");
						String column_name = rs.getString("column_name");
						String index_name = rs.getString("index_name");

						// Every row of the key carries the same constraint and index names, so
						// these setters repeat the same values, while each row adds one key
						// column; the query has no ORDER BY, so column order is whatever the
						// database returns.
						pkInfo.setIndexName(constraint_name);
						pkInfo.setAliasName(index_name);
						pkInfo.addColumn(column_name, true);
					}
				} catch (SQLException e) {
					throw ExceptionUtil.wrap(e);
				}
			});
		}
		return pkInfo;
	}

	@Override
	public List<CreateIndexSqlInfo> createIndexSql(String dbRoute, String oriTable, String likeTable, PkInfo pkInfo) {
		
		String table = oriTable.toUpperCase(Locale.ENGLISH);
		likeTable = likeTable.toUpperCase(Locale.ENGLISH);

		// The DDL is read from likeTable, but the statements built below target oriTable.
		String queryIndexSql = "SELECT DBMS_METADATA.GET_DDL('INDEX',u.index_name) FROM " + "USER_INDEXES u"
				+ " WHERE u.table_name=?";

		queryIndexSql = KSQL.dialect(NoShardingHint.genNoShardingSQL(queryIndexSql));

		List<CreateIndexSqlInfo> createIndexSqlInfoList = new ArrayList<CreateIndexSqlInfo>(50);
		try(XDBExternal xdbe = XDBExternal.requiresNew("createIndexSql")){
			xdbe.query(dbRoute, queryIndexSql, new Object[] { likeTable }, rs -> {
				try {
					while(rs.next()) {
						CreateIndexSqlInfo createIndexSqlInfo = new CreateIndexSqlInfo();
						
						// skip indexes on system-generated objects
						String createIndexSQL = rs.getString(1);
						if(createIndexSQL.indexOf("$$\" ON \"") != -1) {
							continue;
						}
						
						// Only the text up to the first ')' is kept, dropping any clauses after
						// the column list; for example 'CREATE UNIQUE INDEX "S"."IDX_A" ON "S"."T"
						// ("F1","F2") TABLESPACE X' keeps everything through ("F1","F2").
						String buf = createIndexSQL.substring(0,createIndexSQL.indexOf(")") + 1);
	
						StringBuilder sb = new StringBuilder(buf.length());
						int p1 = buf.indexOf("INDEX");
						int p2 = buf.indexOf(" ON ");
						// Offset 6 is just past "CREATE", so the trimmed text up to "INDEX" is the
						// modifier: "UNIQUE" in the example, or empty for a plain index; any
						// modifier containing CLUSTER is skipped.
						String indexType = buf.substring(6, p1).trim();
						if (indexType.toUpperCase(Locale.ENGLISH).contains("CLUSTER")) {
							continue;
						}
						
						// indexName
						String indexNameStr = buf.substring(p1 + 6, p2);
						// p1 + 6 skips "INDEX "; the name may be schema-qualified, as in
						// "S"."IDX_A", so the last dot-separated part is taken and unwrapped to
						// IDX_A.
						String[] indexNameArr = indexNameStr.split("\\.");
						String oriIndexName = SQLUtil.unWrapSQLTableName(indexNameArr[indexNameArr.length - 1]);
						
						// Skips the index whose name matches, case-insensitively, either the
						// primary-key constraint name or the index backing that constraint.
						if (!(oriIndexName.equalsIgnoreCase(pkInfo.getIndexName())
								|| (pkInfo.getAliasName() != null && oriIndexName.equalsIgnoreCase(pkInfo.getAliasName())))) {
	
							// When the standard index limit is on, only names starting with IDX or
							// XDB_IDX_ are copied; when it is off, every remaining index is.
							if (!XDBConfig.isIndexStandardLimit()
									|| (oriIndexName.toUpperCase(Locale.ENGLISH).startsWith("IDX")
										|| oriIndexName.toUpperCase(Locale.ENGLISH).startsWith("XDB_IDX_"))) {
								// Index alias name
								sb.append(buf, 0, p1 + 6);
								// The result keeps the original prefix, such as "CREATE UNIQUE
								// INDEX ", then appends the alias from AliasManager for the target
								// table and original name, " ON ", and the upper-cased target
								// table.
								String shardingIndexName = AliasManager.get().getIndexAliasName(table, oriIndexName);
								sb.append(shardingIndexName).append(" ON ").append(table).append(' ');
								// The column list is copied from the first '(', so quoting and
								// ASC/DESC markers are preserved.
								sb.append(buf.substring(buf.indexOf('(')));
								// The original name is recorded beside the rewritten statement.
								createIndexSqlInfo.setIndexName(oriIndexName);
								createIndexSqlInfo.setCreateIndexSql(sb.toString());
								createIndexSqlInfoList.add(createIndexSqlInfo);
							}
						}
					}
				} catch (SQLException e) {
					throw ExceptionUtil.wrap(e);
				}
			});
		}
		return createIndexSqlInfoList;
	}

	@Override
	public List<IndexInfo> queryIndexInfos(String dbRoute,String likeTable) {
		likeTable = likeTable.toUpperCase(Locale.ENGLISH);
		// The key lookup runs in its own requiresNew scope and completes before the index query
		// starts.
		PkInfo pkInfo = queryPkInfo(dbRoute, likeTable);
		String queryIndexSql = "SELECT DBMS_METADATA.GET_DDL('INDEX',u.index_name) FROM USER_INDEXES u WHERE u.table_name=?";

		queryIndexSql = KSQL.dialect(NoShardingHint.genNoShardingSQL(queryIndexSql));

		List<IndexInfo> indexInfoList = new ArrayList<IndexInfo>(50);
		try(XDBExternal xdbe = XDBExternal.requiresNew("queryIndexInfos")){
			xdbe.query(dbRoute, queryIndexSql, new Object[] { likeTable }, rs -> {
				try {
					while(rs.next()){
						IndexInfo indexInfo = new IndexInfo();
						// skip indexes on system-generated objects
						String returnCreateSQL = rs.getString(1);
						if(returnCreateSQL.indexOf("$$\" ON \"") != -1) {
							continue;
						}
						
						int p1 = returnCreateSQL.indexOf(")");
						String createIndexSQL = returnCreateSQL.substring(0,p1 + 1);
						
						indexInfo.setCreateIndexSql(createIndexSQL);
						int p2 = createIndexSQL.indexOf("INDEX");
	
						// isUnique
						String uniqueStr = createIndexSQL.substring(6, p2).trim();
						// Only the exact text "UNIQUE" sets the flag; rows whose modifier contains
						// CLUSTER are dropped just below.
						if (uniqueStr.equals("UNIQUE")) {
							indexInfo.setUnique(true);
						}
						if (uniqueStr.toUpperCase(Locale.ENGLISH).contains("CLUSTER")) {
							continue;
						}
	
						// indexName
						int p3 = createIndexSQL.indexOf(" ON ");
						String indexNameStr = createIndexSQL.substring(p2 + 6, p3);
						String[] indexNameArr = indexNameStr.split("\\.");
						String oriIndexName = SQLUtil.unWrapSQLTableName(indexNameArr[indexNameArr.length - 1]);
						
						// The index backing the primary key is reported under the constraint name;
						// every other index keeps its own name.
						if (pkInfo.getAliasName() != null && oriIndexName.equalsIgnoreCase(pkInfo.getAliasName())) {
							indexInfo.setIndexName(pkInfo.getIndexName());
						} else {
							indexInfo.setIndexName(oriIndexName);
						}
	
						// The name filter checks the index's own name, not the constraint name it
						// may have been given above.
						if (!XDBConfig.isIndexStandardLimit()
								|| (oriIndexName.toUpperCase(Locale.ENGLISH).startsWith("IDX")
										|| oriIndexName.toUpperCase(Locale.ENGLISH).startsWith("XDB_IDX_"))) {
	
							// columns
							int p4 = createIndexSQL.indexOf('(');
							// Columns lie between the first '(' and the first ')'; quotes are
							// removed and the text is split on commas, so ("F1","F2" DESC) yields
							// "F1" and "F2 DESC".
							String columnList = createIndexSQL.substring(p4 + 1, p1);
							String[] columnArray = columnList.replace("\"", "").split(",");
							for (String columnDesc : columnArray) {
								String[] column = columnDesc.trim().split(" ");
	
								IndexColumnString columnString;
								// An entry with more than one word, such as "F2 DESC", is created
								// with false and a bare column name with true.
								if (column.length > 1) {
									columnString = new IndexColumnString(column[0], false);
								} else {
									columnString = new IndexColumnString(column[0], true);
								}
								indexInfo.addIndexColumn(columnString);
							}
	
							// Indexes rejected by the name filter are left out of the result.
							indexInfoList.add(indexInfo);
						}
					}
				} catch (SQLException e) {
					throw ExceptionUtil.wrap(e);
				}
			});
		}
		return indexInfoList;
	}
}
