package kd.bos.algo;

import java.sql.Types;

/**
 * Stand-in for the platform data engine's column types.
 */
public enum DataType {
	IntegerType, LongType, BigDecimalType, DoubleType, BooleanType, StringType, DateType, AnyType;

	public static DataType fromSqlType(int sqlType) {
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return IntegerType;
		case Types.BIGINT:
			return LongType;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return BigDecimalType;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return DoubleType;
		case Types.BIT:
		case Types.BOOLEAN:
			return BooleanType;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.CLOB:
			return StringType;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return DateType;
		default:
			return AnyType;
		}
	}
}
