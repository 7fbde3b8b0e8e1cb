package kd.bos.xdb.tablemanager;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * Names the copies of indexes made for new tables.
 */
public class AliasManager {

	private static final AliasManager instance = new AliasManager();

	public static AliasManager get() {
		return instance;
	}

	/**
	 * "XDB_IDX_" plus the upper-case hex CRC32 of "table.index": stable, short, and unique per
	 * table.
	 */
	public String getIndexAliasName(String table, String index) {
		CRC32 crc = new CRC32();
		crc.update((table + "." + index).getBytes(StandardCharsets.UTF_8));
		return "XDB_IDX_" + Long.toHexString(crc.getValue()).toUpperCase(Locale.ENGLISH);
	}
}
