/*
 * Writes every row a SetsOrderBy yields, in order, to a new Store with the given RowMeta, then
 * closes the source.
 */
package kd.bos.xdb.mergeengine.orderby.segmerge;

import java.sql.SQLException;

import kd.bos.algo.AlgoException;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.store.Store;
import kd.bos.xdb.merge.feature.SelectFeature;

/**
 * Drains merged rows into a new store and closes their sources.
 */
public class SegMergeStoreBuilder {

    private final SetsOrderBy setsOrderBy;
    private final RowMeta rowMeta;

    public SegMergeStoreBuilder(SetsOrderBy setsOrderBy, RowMeta rowMeta, SelectFeature sf) {
        this.setsOrderBy = setsOrderBy;
        this.rowMeta = rowMeta;
    }

    public Store build() {
        Store store = new Store(rowMeta);
        try {
            // The inner finally closes the source even when reading or writing fails. A
            // SQLException from either the loop or close surfaces as an AlgoException.
            try {
                while (setsOrderBy.hasNext()) {
                    store.write(setsOrderBy.next());
                }
            } finally {
                setsOrderBy.close();
            }
        } catch (SQLException e) {
            throw new AlgoException(e);
        }
        return store;
    }
}
