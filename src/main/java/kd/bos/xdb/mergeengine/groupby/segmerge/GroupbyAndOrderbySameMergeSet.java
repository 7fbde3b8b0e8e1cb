/*
 * Merges the rows of many sharded SQL results into one grouped, ordered row stream for queries
 * whose GROUP BY and ORDER BY coincide. init runs once from the constructor and picks a path by
 * SQL count: few SQLs are grouped straight over all result sets, while more are cut into segments
 * of perSegSize. Each segment is built into a Store, then the Stores are merged in batches of
 * perStoreSize until one group-by merger remains. When there are many segments, a pool task merges
 * queued Stores while this thread is still building them. next caches each merged row in curRow,
 * and the get methods read from it.
 */
package kd.bos.xdb.mergeengine.groupby.segmerge;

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
import kd.bos.xdb.mergeengine.orderby.segmerge.AbstractSegMergeSet;
import kd.bos.xdb.mergeengine.orderby.segmerge.SegMergeStoreBuilder;
import kd.bos.xdb.mergeengine.orderby.segmerge.SegMergeThreadPools;
import kd.bos.xdb.mergeengine.orderby.segmerge.SetsOrderBy;
import kd.bos.xdb.mergeengine.resultset.ExecutionLazyResultSet;

public class GroupbyAndOrderbySameMergeSet extends AbstractSegMergeSet {
    /**
     * Set to true only at the end of init, so a failed init is retried by the next call to next or
     * getMetaData.
     */
    private boolean prepare = false;
    /**
     * Row most recently returned by setsOrderBy.next(), indexed from zero; get reads only from
     * this array.
     */
    private Object[] curRow;

    public GroupbyAndOrderbySameMergeSet(ExecutionLazyResultSet executionLazyResultSet, SelectFeature sf)
        throws SQLException {
        this.executionLazyResultSet = executionLazyResultSet;
        this.sf = sf;
        init();
    }

    private void init() throws SQLException {
        // With no more SQLs than streamSize, every result set is read at once in the direct path
        // below, so the lazy set is switched to streaming.
        if(executionLazyResultSet.getSqlsLength() <= streamSize)
            executionLazyResultSet.setStream(true);

        // Builds the in-memory row layout with segmerge_ aliases before any segment Store is
        // built, because every SegMergeStoreBuilder below receives it.
        rowMeta = getRowMeta();
        this.flushMetaNameIndex(this.executionLazyResultSet.getResultSet());
        if (this.sf.getOrderByInfo() != null) {
            this.sf.getOrderByInfo().flushOrderByItemIndex(colMetaNameIndexMap, colExprNameIndexMap);
            if (this.sf.getOrderByInfo().isResetSelect()) {
                // Wraps the metadata so that it exposes only the originally selected columns and
                // hides any columns added for ordering.
                this.md = new ReduceOrderByColumnResultSetMetaData(
                    this.executionLazyResultSet.getResultSet().getMetaData(),
                    this.sf.getOrderByInfo().getOriginalSelectColumnCount());
            }
        }
        // When grouping and ordering differ, the original order-by items also need their column
        // indexes resolved against the same name maps.
        if (!sf.isGroupbyAndOrderbySame())
            this.sf.getOriginalOrderByInfo().flushOrderByItemIndex(colMetaNameIndexMap, colExprNameIndexMap);

        DBType dbType = ExtContext.get().getDBType();
        // Oracle-like dialects get cached metadata, which replaces any reduced metadata set above
        // but keeps the same column trimming.
        oracleSeries = (dbType == DBType.oracle || dbType == DBType.dm || dbType == DBType.yasdb
            || dbType == DBType.oceanbase_oracle || dbType == DBType.hana);
        if (oracleSeries) {
            CacheResultSetMetaData cacheResultSetMetaData =
                new CacheResultSetMetaData(this.executionLazyResultSet.getResultSet().getMetaData());
            if (this.sf.getOrderByInfo() != null && this.sf.getOrderByInfo().isResetSelect())
                cacheResultSetMetaData.setColumnCount(this.sf.getOrderByInfo().getOriginalSelectColumnCount());
            md = cacheResultSetMetaData;
        }

        if(executionLazyResultSet.getSqlsLength() <= streamSize){
            // Direct path: one group-by merger runs over all result sets, with no intermediate
            // Stores.
            setsOrderBy = new ResultSetsGroupBy(executionLazyResultSet.getResultSetSet(), sf);
        } else {
            // Rounds the segment count up, for example 25 SQLs with perSegSize 10 gives 2 + 1 = 3
            // segments.
            int segCnt = executionLazyResultSet.getSqlsLength() / perSegSize + (executionLazyResultSet.getSqlsLength() % perSegSize == 0 ? 0 : 1);
            // When more segments exist than one merge may take, a consumer task batches them as
            // they arrive instead of waiting for all of them.
            if(segCnt > perStoreSize){
                Future<Store[]> future = SegMergeThreadPools.submit(() -> {
                    List<Store> retList = new ArrayList<>(segCnt / perStoreSize + (segCnt % perStoreSize == 0 ? 0 : 1));
                    List<Store> bufferList = new ArrayList<>(perStoreSize);
                    int bufferCnt = 0;
                    while (true){
                        try {
                            // The 10 ms timeout only lets the loop spin; the task ends only when
                            // it takes EOF_STORE.
                            Store store = storeQueue.poll(10, TimeUnit.MILLISECONDS);
                            if(store == null)
                                continue;
                            else if(store == EOF_STORE){
                                // Flushes the last partial batch, for example 7 segments with
                                // perStoreSize 3 give batches of 3, 3 and then 1 here.
                                if(bufferList.size() > 0) {
                                    retList.add(new SegMergeStoreBuilder(new StoresGroupBy(bufferList.toArray(new Store[bufferList.size()]), sf), rowMeta, sf).build());
                                    bufferList.clear();
                                    bufferCnt = 0;
                                }
                                break;
                            } else {
                                bufferCnt++;
                                bufferList.add(store);
                                // A full batch of perStoreSize Stores is merged right away into
                                // one Store, which keeps memory and the later merge depth small.
                                if(bufferCnt == perStoreSize){
                                    retList.add(new SegMergeStoreBuilder(new StoresGroupBy(bufferList.toArray(new Store[bufferList.size()]), sf), rowMeta, sf).build());
                                    bufferList.clear();
                                    bufferCnt = 0;
                                }
                            }
                        } catch (InterruptedException ignored) {
                            // Interrupts are swallowed so that the task keeps draining until it
                            // reaches EOF_STORE.
                            continue;
                        }
                    }
                    return retList.toArray(new Store[retList.size()]);
                });

                // EOF_STORE must follow the last segment, and also a failed segment build,
                // otherwise the task keeps polling and holds its pool thread.
                try {
                    for (int i = 0; i < segCnt; i++) {
                        storeQueue.add(new SegMergeStoreBuilder(new ResultSetsGroupBy(executionLazyResultSet.getResultSetSet(perSegSize), sf), rowMeta, sf).build());
                    }
                } finally {
                    storeQueue.add(EOF_STORE);
                }
                try {
                    // Blocks until the consumer has seen EOF_STORE; merge then keeps reducing the
                    // batch Stores until no more than perStoreSize remain.
                    Store[] stores = future.get();
                    setsOrderBy = new StoresGroupBy(merge(stores), sf);
                } catch (Exception e) {
                    throw ExceptionUtil.as(SQLException.class, e);
                }
            } else {
                // With no more segments than perStoreSize, all segments are built on this thread
                // and merge returns them unchanged.
                Store[] stores = new Store[segCnt];
                for (int i = 0; i < segCnt; i++) {
                    stores[i] = new SegMergeStoreBuilder(new ResultSetsGroupBy(executionLazyResultSet.getResultSetSet(perSegSize), sf), rowMeta, sf).build();
                }
                setsOrderBy = new StoresGroupBy(merge(stores), sf);
            }
        }

        prepare = true;
    }

    @Override
    public SetsOrderBy storesOrderBy(Store[] stores) {
        return new StoresGroupBy(stores, sf);
    }

    @Override
    public boolean next() throws SQLException {
        if(!prepare)
            init();

        // Each row is copied out of the merger here, so the get calls that follow never touch
        // setsOrderBy.
        boolean hasNext = setsOrderBy.hasNext();
        if(hasNext)
            curRow = setsOrderBy.next();
        return hasNext;
    }

    @Override
    public void close() throws SQLException {
        setsOrderBy.close();
        // Clearing the queue drops any segment Stores still left there.
        storeQueue.clear();
    }

    @Override
    public <T> T get(int columnIndex, Class<T> type) throws SQLException {
        // columnIndex is zero-based, matching curRow.
        return ObjectConverter.convert(curRow[columnIndex], type);
    }

    @Override
    public <T> T get(String columnName, Class<T> type) throws SQLException {
        // The name is lowercased before lookup; the map holds 1-based JDBC positions, hence the
        // minus one.
        int columnIndex = colMetaNameIndexMap.get(columnName.toLowerCase());
        return this.get(columnIndex - 1, type);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        if (!this.prepare) {
            init();
        }
        // md is returned whenever init built one, that is when the select was reset or for an
        // Oracle-like dialect; otherwise the first result set's own metadata is returned.
        if ((this.sf.getOrderByInfo() != null && this.sf.getOrderByInfo().isResetSelect()) || oracleSeries)
            return this.md;
        return this.executionLazyResultSet.getResultSet().getMetaData();
    }
}
