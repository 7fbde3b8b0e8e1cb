package kd.bos.xdb.tablemanager.meta;

/**
 * DDL that creates a copy of an index on another table, with the original index name.
 */
public class CreateIndexSqlInfo {

	private String indexName;
	private String createIndexSql;

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getCreateIndexSql() {
		return createIndexSql;
	}

	public void setCreateIndexSql(String createIndexSql) {
		this.createIndexSql = createIndexSql;
	}
}
