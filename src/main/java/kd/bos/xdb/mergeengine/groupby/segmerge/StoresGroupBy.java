package kd.bos.xdb.mergeengine.groupby.segmerge;

import kd.bos.algo.dataset.store.Store;
import kd.bos.xdb.merge.feature.SelectFeature;
import kd.bos.xdb.mergeengine.orderby.segmerge.StoresOrderBy;

/**
 * Merges the groups, whole or partial, of sorted stores.
 */
public class StoresGroupBy extends MergeGroupBy {

    public StoresGroupBy(Store[] stores, SelectFeature sf) {
        super(new StoresOrderBy(stores, sf.getOrderByInfo()), sf);
    }
}
