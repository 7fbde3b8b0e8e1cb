/*
 * Mutable bean with one field, getter and setter per column attribute, mirroring the getters of
 * java.sql.ResultSetMetaData. No setter checks or derives anything, so a field that is never set
 * keeps its Java default of 0, false or null.
 */
package kd.bos.xdb.merge;

/**
 * One column's metadata as CacheResultSetMetaData keeps it.
 */
public class ResultSetMetaDataInfo {

	/**
	 * Position of the column this record describes; nothing here checks its range.
	 */
	private int index;
	private boolean autoIncrement;
	private boolean caseSensitive;
	private boolean searchable;
	private boolean currency;
	/**
	 * An int code, as ResultSetMetaData.isNullable returns, not a boolean. Left unset it stays 0,
	 * which JDBC defines as columnNoNulls.
	 */
	private int nullable;
	private boolean signed;
	/**
	 * Display width, precision and scale are copied as given; unset they read 0.
	 */
	private int columnDisplaySize;
	private String columnLabel;
	private String columnName;
	private String schemaName;
	private int precision;
	private int scale;
	private String tableName;
	private String catalogName;
	/**
	 * A java.sql.Types code; columnTypeName holds the database's own name for the type.
	 */
	private int columnType;
	private String columnTypeName;
	/**
	 * readOnly, writable and definitelyWritable are stored independently, and no rule here keeps
	 * them consistent with each other.
	 */
	private boolean readOnly;
	private boolean writable;
	private boolean definitelyWritable;
	/**
	 * Fully qualified class name, as ResultSetMetaData.getColumnClassName reports for the values
	 * getObject returns.
	 */
	private String columnClassName;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	public boolean isCurrency() {
		return currency;
	}

	public void setCurrency(boolean currency) {
		this.currency = currency;
	}

	/**
	 * Keeps JDBC's is-prefix even though it returns the int code rather than a boolean.
	 */
	public int isNullable() {
		return nullable;
	}

	public void setNullable(int nullable) {
		this.nullable = nullable;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public int getColumnDisplaySize() {
		return columnDisplaySize;
	}

	public void setColumnDisplaySize(int columnDisplaySize) {
		this.columnDisplaySize = columnDisplaySize;
	}

	public String getColumnLabel() {
		return columnLabel;
	}

	public void setColumnLabel(String columnLabel) {
		this.columnLabel = columnLabel;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public int getColumnType() {
		return columnType;
	}

	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}

	public String getColumnTypeName() {
		return columnTypeName;
	}

	public void setColumnTypeName(String columnTypeName) {
		this.columnTypeName = columnTypeName;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public boolean isDefinitelyWritable() {
		return definitelyWritable;
	}

	public void setDefinitelyWritable(boolean definitelyWritable) {
		this.definitelyWritable = definitelyWritable;
	}

	public String getColumnClassName() {
		return columnClassName;
	}

	public void setColumnClassName(String columnClassName) {
		this.columnClassName = columnClassName;
	}
}
