package kd.bos.xdb.mergeengine.orderby.segmerge;

import kd.bos.algo.dataset.store.Store;

/**
 * A store without rows.
 */
public class EmptyStore extends Store {

    public EmptyStore() {
        super(null);
    }
}
