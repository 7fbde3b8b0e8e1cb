package kd.bos.xdb.tablemanager.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Primary key of a table: constraint name, backing index name and key columns in order.
 */
public class PkInfo {

	private String indexName;
	private String aliasName;
	private final List<IndexColumnString> columns = new ArrayList<>();

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public void addColumn(String column, boolean asc) {
		columns.add(new IndexColumnString(column, asc));
	}

	public List<IndexColumnString> getColumns() {
		return columns;
	}
}
