/*
 * Keeps the single IDGenner given to setIDGenner in a static field, and each call replaces it.
 */
package kd.bos.xdb.id;

public class IDUtil {

	private static IDGenner genner;

	public static void setIDGenner(IDGenner genner) {
		IDUtil.genner = genner;
	}
}
