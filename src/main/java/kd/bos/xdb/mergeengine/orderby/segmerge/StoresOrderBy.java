/*
 * Supplies the rows of several sorted stores, one source per store, to the inherited merge logic
 * through read, and closes every store when the merge is closed.
 */
package kd.bos.xdb.mergeengine.orderby.segmerge;

import java.util.Iterator;

import kd.bos.algo.dataset.store.Store;
import kd.bos.xdb.merge.feature.OrderByInfo;

/**
 * Merges sorted stores.
 */
public class StoresOrderBy extends MergeOrderBy {

    private final Store[] stores;
    /**
     * One iterator per store, each made once in the constructor, so successive read calls for a
     * source continue where the last one stopped.
     */
    private final Iterator<?>[] iterators;

    public StoresOrderBy(Store[] stores, OrderByInfo orderByInfo) {
        super(stores.length, orderByInfo);
        this.stores = stores;
        this.iterators = new Iterator<?>[stores.length];
        for (int i = 0; i < stores.length; i++) {
            iterators[i] = stores[i].iterator();
        }
    }

    @Override
    protected Object[] read(int source) {
        // Null marks that source as exhausted; each element a store yields is taken to be an
        // Object[] row.
        return iterators[source].hasNext() ? (Object[]) iterators[source].next() : null;
    }

    @Override
    public void close() {
        for (Store store : stores) {
            store.close();
        }
    }
}
