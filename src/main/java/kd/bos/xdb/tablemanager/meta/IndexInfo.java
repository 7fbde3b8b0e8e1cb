package kd.bos.xdb.tablemanager.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * One index of a table: name, uniqueness, the DDL it was read from and its columns in order.
 */
public class IndexInfo {

	private String indexName;
	private boolean unique;
	private String createIndexSql;
	private final List<IndexColumnString> indexColumns = new ArrayList<>();

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public String getCreateIndexSql() {
		return createIndexSql;
	}

	public void setCreateIndexSql(String createIndexSql) {
		this.createIndexSql = createIndexSql;
	}

	public void addIndexColumn(IndexColumnString column) {
		indexColumns.add(column);
	}

	public List<IndexColumnString> getIndexColumns() {
		return indexColumns;
	}
}
