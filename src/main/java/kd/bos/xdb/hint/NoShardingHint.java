package kd.bos.xdb.hint;

/**
 * Marks a statement so that the sharding engine passes it through unchanged.
 */
public class NoShardingHint {

	private static final String HINT = "/*+ noSharding */ ";

	public static String genNoShardingSQL(String sql) {
		return HINT + sql;
	}
}
