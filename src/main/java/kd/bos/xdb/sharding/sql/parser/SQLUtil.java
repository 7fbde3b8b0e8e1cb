/*
 * Removes one matching quote or bracket pair from an identifier.
 */
package kd.bos.xdb.sharding.sql.parser;

public class SQLUtil {

	/**
	 * Strips one pair of "..", `..` or [..] around a name.
	 */
	public static String unWrapSQLTableName(String name) {
		if (name.length() >= 2) {
			char first = name.charAt(0);
			char last = name.charAt(name.length() - 1);
			if ((first == '"' && last == '"') || (first == '`' && last == '`') || (first == '[' && last == ']')) {
				// Only the outer pair goes, so "[[x]]" becomes "[x]".
				return name.substring(1, name.length() - 1);
			}
		}
		return name;
	}
}
