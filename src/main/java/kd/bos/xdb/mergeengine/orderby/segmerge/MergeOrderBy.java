/*
 * Merges sources already sorted by one order into a single sorted stream, keeping at most one head
 * row per source in a priority queue. Subclasses supply read. hasNext fills the queue on its first
 * call, then polls the smallest head and refills from that head's source.
 */
package kd.bos.xdb.mergeengine.orderby.segmerge;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.PriorityQueue;

import kd.bos.xdb.merge.feature.OrderByInfo;

/**
 * K-way merge of sorted sources. Rows that compare equal keep source order; without an
 * OrderByInfo all rows compare equal.
 */
public abstract class MergeOrderBy implements SetsOrderBy {

    private final int sourceCount;
    private final PriorityQueue<Head> heads;
    private boolean started;
    private Object[] current;

    protected MergeOrderBy(int sourceCount, OrderByInfo orderByInfo) {
        this.sourceCount = sourceCount;
        Comparator<Object[]> order = orderByInfo == null ? (r1, r2) -> 0 : orderByInfo;
        // PriorityQueue rejects a capacity below 1, so zero sources still get a valid queue.
        this.heads = new PriorityQueue<>(Math.max(1, sourceCount), (h1, h2) -> {
            int c = order.compare(h1.row, h2.row);
            // Ties go to the lower source index. With no order every comparison ties, so the
            // sources come out concatenated: all of source 0, then all of source 1.
            return c != 0 ? c : Integer.compare(h1.source, h2.source);
        });
    }

    /**
     * The next row of a source, or null at its end.
     */
    protected abstract Object[] read(int source) throws SQLException;

    private void push(int source) throws SQLException {
        Object[] row = read(source);
        if (row != null) {
            heads.add(new Head(source, row));
        }
    }

    @Override
    public boolean hasNext() throws SQLException {
        if (!started) {
            started = true;
            for (int i = 0; i < sourceCount; i++) {
                push(i);
            }
        }
        Head head = heads.poll();
        if (head == null) {
            return false;
        }
        current = head.row;
        // Example: sources [1,4] and [2,3] yield 1 (then 4 is pushed), 2 (then 3 is pushed), 3, 4.
        push(head.source);
        return true;
    }

    @Override
    public Object[] next() {
        return current;
    }

    private static class Head {
        final int source;
        final Object[] row;

        Head(int source, Object[] row) {
            this.source = source;
            this.row = row;
        }
    }
}
