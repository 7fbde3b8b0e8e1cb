/*
 * Snapshots a JDBC result set's column metadata into memory and answers every ResultSetMetaData
 * query from that copy. Each constructor reads all properties of columns 1 up to its column count
 * once from the source and stores them in a map keyed by column index. Each getter then looks the
 * column up in that map, so after construction the source is never called again. One constructor
 * copies every column, the other only a leading run of them, and no wrapped object is exposed.
 */
package kd.bos.xdb.merge;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class CacheResultSetMetaData implements ResultSetMetaData{

	/**
	 * Count reported by getColumnCount; set at construction and changeable through setColumnCount
	 * without touching the map.
	 */
	private int columnCount;
	/**
	 * One ResultSetMetaDataInfo per copied column, keyed 1 to the count given at construction; 10
	 * is only an initial capacity hint.
	 */
	private Map<Integer,ResultSetMetaDataInfo> columnInfoMap = new HashMap<Integer,ResultSetMetaDataInfo>(10);

    /**
     * Copies only columns 1 to remainColumnCount: with a 5-column source and remainColumnCount 3,
     * columns 4 and 5 are neither reported nor reachable. remainColumnCount must not exceed the
     * source's column count, since each index up to it is read from the source; zero or less
     * copies nothing and is still reported as the count.
     */
    public CacheResultSetMetaData(ResultSetMetaData resultSetMetaData,int remainColumnCount) throws SQLException{
    	columnCount = remainColumnCount;
    	// JDBC column indices start at 1, hence the 1-based loop and map keys that the getters
    	// rely on.
    	for(int i = 1;i <= columnCount ;i++){
    		ResultSetMetaDataInfo resultSetMetaDataInfo = new ResultSetMetaDataInfo();
    		columnInfoMap.put(i, resultSetMetaDataInfo);
    		resultSetMetaDataInfo.setIndex(i);
    		resultSetMetaDataInfo.setAutoIncrement(resultSetMetaData.isAutoIncrement(i));
    		resultSetMetaDataInfo.setCaseSensitive(resultSetMetaData.isCaseSensitive(i));
    		resultSetMetaDataInfo.setSearchable(resultSetMetaData.isSearchable(i));
    		resultSetMetaDataInfo.setCurrency(resultSetMetaData.isCurrency(i));
    		resultSetMetaDataInfo.setNullable(resultSetMetaData.isNullable(i));
    		resultSetMetaDataInfo.setSigned(resultSetMetaData.isSigned(i));
    		resultSetMetaDataInfo.setColumnDisplaySize(resultSetMetaData.getColumnDisplaySize(i));
    		resultSetMetaDataInfo.setColumnLabel(resultSetMetaData.getColumnLabel(i));
    		resultSetMetaDataInfo.setColumnName(resultSetMetaData.getColumnName(i));
    		resultSetMetaDataInfo.setSchemaName(resultSetMetaData.getSchemaName(i));
    		resultSetMetaDataInfo.setPrecision(resultSetMetaData.getPrecision(i));
    		resultSetMetaDataInfo.setScale(resultSetMetaData.getScale(i));
    		resultSetMetaDataInfo.setTableName(resultSetMetaData.getTableName(i));
    		resultSetMetaDataInfo.setCatalogName(resultSetMetaData.getCatalogName(i));
    		resultSetMetaDataInfo.setColumnType(resultSetMetaData.getColumnType(i));
    		resultSetMetaDataInfo.setColumnTypeName(resultSetMetaData.getColumnTypeName(i));
    		resultSetMetaDataInfo.setReadOnly(resultSetMetaData.isReadOnly(i));
    		resultSetMetaDataInfo.setWritable(resultSetMetaData.isWritable(i));
    		resultSetMetaDataInfo.setDefinitelyWritable(resultSetMetaData.isDefinitelyWritable(i));
    		resultSetMetaDataInfo.setColumnClassName(resultSetMetaData.getColumnClassName(i));
    	}
	}
    
    /**
     * Copies every column the source reports, and an empty result gives count 0 and an empty map;
     * its per-column copy repeats the other constructor's, so a property added to one loop must be
     * added to the other.
     */
    public CacheResultSetMetaData(ResultSetMetaData resultSetMetaData) throws SQLException{
		columnCount = resultSetMetaData.getColumnCount();
		for(int i = 1;i <= columnCount ;i++){
			ResultSetMetaDataInfo resultSetMetaDataInfo = new ResultSetMetaDataInfo();
			columnInfoMap.put(i, resultSetMetaDataInfo);
			resultSetMetaDataInfo.setIndex(i);
			resultSetMetaDataInfo.setAutoIncrement(resultSetMetaData.isAutoIncrement(i));
			resultSetMetaDataInfo.setCaseSensitive(resultSetMetaData.isCaseSensitive(i));
			resultSetMetaDataInfo.setSearchable(resultSetMetaData.isSearchable(i));
			resultSetMetaDataInfo.setCurrency(resultSetMetaData.isCurrency(i));
			resultSetMetaDataInfo.setNullable(resultSetMetaData.isNullable(i));
			resultSetMetaDataInfo.setSigned(resultSetMetaData.isSigned(i));
			resultSetMetaDataInfo.setColumnDisplaySize(resultSetMetaData.getColumnDisplaySize(i));
			resultSetMetaDataInfo.setColumnLabel(resultSetMetaData.getColumnLabel(i));
			resultSetMetaDataInfo.setColumnName(resultSetMetaData.getColumnName(i));
			resultSetMetaDataInfo.setSchemaName(resultSetMetaData.getSchemaName(i));
			resultSetMetaDataInfo.setPrecision(resultSetMetaData.getPrecision(i));
			resultSetMetaDataInfo.setScale(resultSetMetaData.getScale(i));
			resultSetMetaDataInfo.setTableName(resultSetMetaData.getTableName(i));
			resultSetMetaDataInfo.setCatalogName(resultSetMetaData.getCatalogName(i));
			resultSetMetaDataInfo.setColumnType(resultSetMetaData.getColumnType(i));
			resultSetMetaDataInfo.setColumnTypeName(resultSetMetaData.getColumnTypeName(i));
			resultSetMetaDataInfo.setReadOnly(resultSetMetaData.isReadOnly(i));
			resultSetMetaDataInfo.setWritable(resultSetMetaData.isWritable(i));
			resultSetMetaDataInfo.setDefinitelyWritable(resultSetMetaData.isDefinitelyWritable(i));
			resultSetMetaDataInfo.setColumnClassName(resultSetMetaData.getColumnClassName(i));
		}
    }

	/**
	 * 设置列数
	 * 
	 * @param columnCount
	 */
	public void setColumnCount(int columnCount) {
		// Only the reported count changes: raising it above the copied columns leaves the extra
		// indices with no map entry, and lowering it leaves the dropped entries still readable by
		// index.
		this.columnCount = columnCount;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// No wrapped object is exposed; unwrap yields null for any interface, consistent with
		// isWrapperFor returning false.
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public int getColumnCount() throws SQLException {
		return columnCount;
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		// Every getter follows this pattern: a column outside the copied range has no map entry,
		// so get returns null and the call throws NullPointerException rather than SQLException.
		return columnInfoMap.get(column).isAutoIncrement();
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		return columnInfoMap.get(column).isCaseSensitive();
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		return columnInfoMap.get(column).isSearchable();
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		return columnInfoMap.get(column).isCurrency();
	}

	@Override
	public int isNullable(int column) throws SQLException {
		// Returns the int nullability code captured from the source, not a boolean.
		return columnInfoMap.get(column).isNullable();
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		return columnInfoMap.get(column).isSigned();
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		return columnInfoMap.get(column).getColumnDisplaySize();
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		return columnInfoMap.get(column).getColumnLabel();
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		return columnInfoMap.get(column).getColumnName();
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		return columnInfoMap.get(column).getSchemaName();
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		return columnInfoMap.get(column).getPrecision();
	}

	@Override
	public int getScale(int column) throws SQLException {
		return columnInfoMap.get(column).getScale();
	}

	@Override
	public String getTableName(int column) throws SQLException {
		return columnInfoMap.get(column).getTableName();
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		return columnInfoMap.get(column).getCatalogName();
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		// The java.sql.Types code captured from the source.
		return columnInfoMap.get(column).getColumnType();
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		return columnInfoMap.get(column).getColumnTypeName();
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		return columnInfoMap.get(column).isReadOnly();
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		return columnInfoMap.get(column).isWritable();
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return columnInfoMap.get(column).isDefinitelyWritable();
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
		return columnInfoMap.get(column).getColumnClassName();
	}
}
