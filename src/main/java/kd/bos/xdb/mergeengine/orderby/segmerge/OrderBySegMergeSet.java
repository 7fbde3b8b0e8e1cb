/*
 * Merges the rows of many sharded SQL results into one sorted stream according to the query's
 * ORDER BY. init runs from the constructor: with few SQLs one order-by merger reads all result
 * sets at once. Otherwise segments of perSegSize result sets are each sorted into a Store, and the
 * Stores are merged in batches of perStoreSize, with a pool task consuming them from storeQueue
 * while segments are still built. The final StoresOrderBy or ResultSetsOrderBy becomes
 * setsOrderBy, which next advances and get reads directly.
 */
package kd.bos.xdb.mergeengine.orderby.segmerge;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.dataset.store.Store;
import kd.bos.xdb.datasource.DBType;
import kd.bos.xdb.exception.ExceptionUtil;
import kd.bos.xdb.ext.ExtContext;
import kd.bos.xdb.merge.CacheResultSetMetaData;
import kd.bos.xdb.merge.feature.SelectFeature;
import kd.bos.xdb.merge.orderby.ReduceOrderByColumnResultSetMetaData;
import kd.bos.xdb.merge.resultset.ObjectConverter;
import kd.bos.xdb.mergeengine.resultset.ExecutionLazyResultSet;

public class OrderBySegMergeSet extends AbstractSegMergeSet {
    /**
     * Becomes true only after init finishes, so next and getMetaData run init again if it failed.
     */
    protected boolean prepare = false;

    public OrderBySegMergeSet(ExecutionLazyResultSet executionLazyResultSet, SelectFeature sf)
        throws SQLException {
        this.executionLazyResultSet = executionLazyResultSet;
        this.sf = sf;
        init();
    }

    /**
     * Final, so subclasses cannot change the setup order; it reads getOrderByInfo() with no null
     * check, so order-by info is required.
     */
    protected final void init() throws SQLException {
        if (executionLazyResultSet.getSqlsLength() <= streamSize)
            executionLazyResultSet.setStream(true);

        if (this.sf.getOrderByInfo().isResetSelect()) {
            // Hides the extra order-by columns and reports only the originally selected columns.
            this.md = new ReduceOrderByColumnResultSetMetaData(
                this.executionLazyResultSet.getResultSet().getMetaData(),
                this.sf.getOrderByInfo().getOriginalSelectColumnCount());
        }

        // Layout shared by all segment Stores; it must exist before any SegMergeStoreBuilder below
        // runs.
        rowMeta = getRowMeta();
        this.flushMetaNameIndex(this.executionLazyResultSet.getResultSet());
        // Resolves each order-by item to its column index using the name maps just filled.
        this.sf.getOrderByInfo().flushOrderByItemIndex(colMetaNameIndexMap, colExprNameIndexMap);

        DBType dbType = ExtContext.get().getDBType();
        oracleSeries = (dbType == DBType.oracle || dbType == DBType.dm || dbType == DBType.yasdb
            || dbType == DBType.oceanbase_oracle ||  dbType == DBType.hana);
        // For Oracle-like dialects the cached metadata replaces the reduced form but applies the
        // same column-count trimming.
        if (oracleSeries) {
            CacheResultSetMetaData cacheResultSetMetaData =
                new CacheResultSetMetaData(this.executionLazyResultSet.getResultSet().getMetaData());
            if (this.sf.getOrderByInfo() != null && this.sf.getOrderByInfo().isResetSelect())
                cacheResultSetMetaData.setColumnCount(this.sf.getOrderByInfo().getOriginalSelectColumnCount());
            md = cacheResultSetMetaData;
        }

        if(executionLazyResultSet.getSqlsLength() <= streamSize){
            // Direct path: a single sorted merge over all live result sets.
            setsOrderBy = new ResultSetsOrderBy(executionLazyResultSet.getResultSetSet(), sf.getOrderByInfo());
        } else {
            // Ceiling division, for example 25 SQLs with perSegSize 10 give 3 segments.
            int segCnt = executionLazyResultSet.getSqlsLength() / perSegSize + (executionLazyResultSet.getSqlsLength() % perSegSize == 0 ? 0 : 1);
            // Too many segments for one merge, so batching overlaps with segment building.
            if(segCnt > perStoreSize){
                Future<Store[]> future = SegMergeThreadPools.submit(() -> {
                    List<Store> retList = new ArrayList<>(segCnt / perStoreSize + (segCnt % perStoreSize == 0 ? 0 : 1));
                    List<Store> bufferList = new ArrayList<>(perStoreSize);
                    int bufferCnt = 0;
                    while (true) {
                        try {
                            // Polls with a short timeout and loops until EOF_STORE is seen.
                            Store store = storeQueue.poll(10, TimeUnit.MILLISECONDS);
                            if(store == null)
                                continue;
                            else if(store == EOF_STORE){
                                // Merges the last, possibly short, batch, for example the single
                                // Store left over when 7 segments are batched by 3.
                                if(bufferList.size() > 0) {
                                    retList.add(new SegMergeStoreBuilder(
                                        new StoresOrderBy(bufferList.toArray(new Store[bufferList.size()]), sf.getOrderByInfo()),
                                        rowMeta, sf).build());
                                    bufferList.clear();
                                    bufferCnt = 0;
                                }
                                break;
                            } else {
                                bufferCnt++;
                                bufferList.add(store);
                                // Each full batch is sorted into one Store at once, so fewer
                                // Stores wait for the final merge.
                                if(bufferCnt == perStoreSize){
                                    retList.add(new SegMergeStoreBuilder(
                                        new StoresOrderBy(bufferList.toArray(new Store[bufferList.size()]), sf.getOrderByInfo()),
                                        rowMeta, sf).build());
                                    bufferList.clear();
                                    bufferCnt = 0;
                                }
                            }
                        } catch (InterruptedException ignored) {
                            // An interrupt does not stop the task; only EOF_STORE does.
                            continue;
                        }
                    }
                    return retList.toArray(new Store[retList.size()]);
                });
                // EOF_STORE must come after the last segment, and also when building a segment
                // fails, otherwise the task never ends and future.get() blocks.
                try {
                    for (int i = 0; i < segCnt; i++) {
                        storeQueue.add(new SegMergeStoreBuilder(new ResultSetsOrderBy(executionLazyResultSet.getResultSetSet(perSegSize), sf.getOrderByInfo()), rowMeta, sf).build());
                    }
                } finally {
                    storeQueue.add(EOF_STORE);
                }
                try {
                    // Waits for the batch Stores, then merge reduces them further if more than
                    // perStoreSize remain.
                    Store[] stores = future.get();
                    setsOrderBy = new StoresOrderBy(merge(stores), sf.getOrderByInfo());
                } catch (Exception e) {
                    throw ExceptionUtil.as(SQLException.class, e);
                }
            } else {
                // segCnt is at most perStoreSize here, so merge would return the Stores unchanged
                // and it is not called.
                Store[] stores = new Store[segCnt];
                for (int i = 0; i < segCnt; i++) {
                    stores[i] = new SegMergeStoreBuilder(new ResultSetsOrderBy(executionLazyResultSet.getResultSetSet(perSegSize), sf.getOrderByInfo()), rowMeta, sf).build();
                }
                setsOrderBy = new StoresOrderBy(stores, sf.getOrderByInfo());
            }
        }

        prepare = true;
    }

    @Override
    public SetsOrderBy storesOrderBy(Store[] stores) {
        return new StoresOrderBy(stores, sf.getOrderByInfo());
    }

    @Override
    public boolean next() throws SQLException {
        if(!prepare)
            init();

        // Only asks the merger for the next row; no row is copied, so get reads the current values
        // from setsOrderBy.
        return setsOrderBy.hasNext();
    }

    @Override
    public void close() throws SQLException {
        setsOrderBy.close();
        // Drops any Stores still left in the queue.
        storeQueue.clear();
    }

    @Override
    public <T> T get(int columnIndex, Class<T> type) throws SQLException {
        return ObjectConverter.convert(setsOrderBy.get(columnIndex), type);
    }

    @Override
    public <T> T get(String columnName, Class<T> type) throws SQLException {
        // Looks the name up in lowercase and converts the 1-based position to the zero-based index
        // used by get.
        int columnIndex = colMetaNameIndexMap.get(columnName.toLowerCase());
        return this.get(columnIndex - 1, type);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        if (!this.prepare) {
            init();
        }
        // Uses md when the select was reset or the dialect is Oracle-like, both of which init
        // handles; otherwise returns the first result set's metadata.
        if (this.sf.getOrderByInfo().isResetSelect() || oracleSeries)
            return this.md;
        return this.executionLazyResultSet.getResultSet().getMetaData();
    }
}
