/*
 * Mutable bean holding one column's dictionary description, filled through its setters and read
 * back when DDL is built. OracleMetaImpl.addColumn turns it into an "alter table ... add" clause.
 */
package kd.bos.xdb.tablemanager.meta;

/**
 * One column of a table as the dictionary describes it.
 */
public class Column {

	private int columnId;
	private String columnName;
	private String dataType;
	/**
	 * When positive and precision is not, addColumn writes it in parentheses after the type; 0
	 * leaves it out.
	 */
	private long dataLength;
	/**
	 * When positive, addColumn writes (precision,scale) and ignores the length, so 10 and 2 give
	 * number(10,2).
	 */
	private int dataPrecision;
	private int dataScale;
	/**
	 * Defaults to false, so a Column whose nullable was never set gets "not null" from addColumn.
	 */
	private boolean nullable;
	/**
	 * Raw SQL appended after "default". Null means no default clause; a string literal must carry
	 * its own quotes.
	 */
	private String dataDefault;
	private String columnComment;

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public long getDataLength() {
		return dataLength;
	}

	public void setDataLength(long dataLength) {
		this.dataLength = dataLength;
	}

	public int getDataPrecision() {
		return dataPrecision;
	}

	public void setDataPrecision(int dataPrecision) {
		this.dataPrecision = dataPrecision;
	}

	public int getDataScale() {
		return dataScale;
	}

	public void setDataScale(int dataScale) {
		this.dataScale = dataScale;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public String getDataDefault() {
		return dataDefault;
	}

	public void setDataDefault(String dataDefault) {
		this.dataDefault = dataDefault;
	}

	public String getColumnComment() {
		return columnComment;
	}

	public void setColumnComment(String columnComment) {
		this.columnComment = columnComment;
	}
}
