package kd.bos.algo.dataset.store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.RowMeta;

/**
 * Stand-in for the platform data engine's row store; rows are kept in memory.
 */
public class Store implements Iterable<Object[]> {

	private final RowMeta rowMeta;
	private List<Object[]> rows = new ArrayList<>();

	public Store(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}

	public void write(Object[] row) {
		rows.add(row);
	}

	@Override
	public Iterator<Object[]> iterator() {
		return rows.iterator();
	}

	public void close() {
		rows = new ArrayList<>();
	}
}
