package kd.bos.xdb.merge.resultset;

import java.math.BigDecimal;
import java.math.BigInteger;

public class ObjectConverter {

    /**
     * Null and values of the wanted type come back as they are; numbers become the wanted number
     * type and anything becomes a String on request; other values are cast.
     */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return (T) value;
        }
        if (type == String.class) {
            return (T) value.toString();
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class) {
                return (T) Integer.valueOf(n.intValue());
            } else if (type == Long.class) {
                return (T) Long.valueOf(n.longValue());
            } else if (type == Short.class) {
                return (T) Short.valueOf(n.shortValue());
            } else if (type == Byte.class) {
                return (T) Byte.valueOf(n.byteValue());
            } else if (type == Double.class) {
                return (T) Double.valueOf(n.doubleValue());
            } else if (type == Float.class) {
                return (T) Float.valueOf(n.floatValue());
            } else if (type == BigDecimal.class) {
                return (T) new BigDecimal(n.toString());
            } else if (type == BigInteger.class) {
                return (T) new BigDecimal(n.toString()).toBigInteger();
            }
        }
        return type.cast(value);
    }
}
