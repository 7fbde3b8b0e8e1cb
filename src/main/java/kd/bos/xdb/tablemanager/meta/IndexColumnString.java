package kd.bos.xdb.tablemanager.meta;

/**
 * One column of an index; prints as it appears in a column list, e.g. "F1 DESC".
 */
public class IndexColumnString {

	private final String name;
	private final boolean asc;

	public IndexColumnString(String name, boolean asc) {
		this.name = name;
		this.asc = asc;
	}

	@Override
	public String toString() {
		return asc ? name : name + " DESC";
	}
}
