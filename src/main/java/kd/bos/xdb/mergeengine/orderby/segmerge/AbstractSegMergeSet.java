/*
 * Provides the shared machinery for segmented merging of sharded results: configuration sizes, the
 * queue and sentinel used to hand built Stores to a consumer task, and a recursive merge of
 * Stores. Each subclass supplies storesOrderBy to say how a batch of Stores is combined, and sets
 * setsOrderBy, which then serves row reads and close. getRowMeta fixes the column layout that
 * every built Store uses.
 */
package kd.bos.xdb.mergeengine.orderby.segmerge;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.algo.AlgoException;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.store.Store;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.XDBLogable;
import kd.bos.xdb.exception.ExceptionUtil;
import kd.bos.xdb.merge.resultset.ObjectConverter;
import kd.bos.xdb.mergeengine.resultset.AbstractMergeSet;

public abstract class AbstractSegMergeSet extends AbstractMergeSet implements XDBLogable {
    /**
     * Largest SQL count still merged directly over live result sets.
     */
    protected final int streamSize;
    /**
     * Number of SQL result sets read into one segment Store.
     */
    protected final int perSegSize;
    /**
     * Largest number of Stores merged together in one step.
     */
    protected final int perStoreSize;
    protected RowMeta rowMeta;
    protected static final String ALIAS_PREFIX = "segmerge_";
    protected Map<Integer, String> dataSetColAliasMap = new HashMap<>(16);
    /**
     * Sentinel that marks the end of storeQueue; consumers recognise it by reference equality, not
     * by content.
     */
    protected static final EmptyStore EOF_STORE = new EmptyStore();
    /**
     * Unbounded, so add never blocks the producer thread.
     */
    protected final BlockingQueue<Store> storeQueue = new LinkedBlockingQueue<>();
    /**
     * Final merger set by the subclass; close and the get methods require it to be non-null.
     */
    protected SetsOrderBy setsOrderBy;

    public AbstractSegMergeSet() {
        streamSize = XDBConfig.getMergeStreamParallelSize();
        perSegSize = XDBConfig.getMergePerSegSize();
        perStoreSize = XDBConfig.getMergePerStoreSize();
    }

    /**
     * 合并Stores
     */
    protected Store[] merge(Store[] stores) throws SQLException {
        // Base case: few enough Stores for one merger to read at once.
        if (stores.length <= perStoreSize) {
            return stores;
        }

        List<Store[]> splitList = split(stores, perStoreSize);

        // Each pass merges every batch of perStoreSize into one Store and recurses, for example 20
        // Stores with perStoreSize 4 become 5, and then 2, which are returned.
        return merge(XDBConfig.isMergeSegParallelExecute() ? asyncMerge(splitList) : syncMerge(splitList));
    }

    private Store[] syncMerge(List<Store[]> storeArrayList) {
        Store[] segMerges = new Store[storeArrayList.size()];
        int i = 0;
        for (Store[] storeArray : storeArrayList) {
            // Batches are merged one after another on the calling thread.
            segMerges[i++] = new SegMergeStoreBuilder(storesOrderBy(storeArray), rowMeta, sf).build();
        }
        return segMerges;
    }

    private Store[] asyncMerge(List<Store[]> storeArrayList) throws SQLException {
        List<Future<Store>> listFS = new ArrayList<>(storeArrayList.size());
        for (Store[] storeArray : storeArrayList) {
            // All batches are submitted to the pool first so that they run in parallel before any
            // result is awaited.
            listFS.add(SegMergeThreadPools
                .submit(() -> new SegMergeStoreBuilder(storesOrderBy(storeArray), rowMeta, sf).build()));
        }
        Store[] segMerges = new Store[storeArrayList.size()];
        int i = 0;
        for (Future<Store> f : listFS) {
            try {
                // Results are collected in submission order; the first failure is rethrown as
                // SQLException.
                segMerges[i++] = f.get();
            } catch (Exception e) {
                throw ExceptionUtil.as(SQLException.class, e);
            }
        }
        return segMerges;
    }

    protected abstract SetsOrderBy storesOrderBy(Store[] stores);

    /**
     * 分批
     */
    protected List<DataSet[]> split(DataSet[] dataSets, int segSize) {
        // Input no longer than segSize, including an empty array, is returned as the only batch.
        if (dataSets.length <= segSize) {
            return Collections.singletonList(dataSets);
        }
        int n = dataSets.length;
        List<DataSet[]> ret = new ArrayList<>(n / segSize + 1);
        List<DataSet> list = new ArrayList<>(segSize);
        for (int i = 0; i < n; i++) {
            // Starts a new batch every segSize items, for example 7 items with size 3 give batches
            // of 3, 3 and 1.
            if (i % segSize == 0 && i != 0) {
                // Only full batches reach this line, so an array of exactly segSize fits.
                ret.add(list.toArray(new DataSet[segSize]));
                list.clear();
            }
            list.add(dataSets[i]);
        }
        if (!list.isEmpty()) {
            ret.add(list.toArray(new DataSet[list.size()]));
        }
        return ret;
    }

    /**
     * 分批
     */
    protected List<Store[]> split(Store[] stores, int segSize) {
        if (stores.length <= segSize) {
            return Collections.singletonList(stores);
        }
        int n = stores.length;
        List<Store[]> ret = new ArrayList<>(n / segSize + 1);
        List<Store> list = new ArrayList<>(segSize);
        for (int i = 0; i < n; i++) {
            // Same batching as the DataSet overload: 7 Stores with size 3 give batches of 3, 3 and
            // 1.
            if (i % segSize == 0 && i != 0) {
                ret.add(list.toArray(new Store[segSize]));
                list.clear();
            }
            list.add(stores[i]);
        }
        if (!list.isEmpty()) {
            ret.add(list.toArray(new Store[list.size()]));
        }
        return ret;
    }

    @Override
    public void close() throws SQLException {
        setsOrderBy.close();
    }

    @Override
    public <T> T get(int columnIndex, Class<T> type) throws SQLException {
        return ObjectConverter.convert(setsOrderBy.get(columnIndex), type);
    }

    @Override
    public <T> T get(String columnName, Class<T> type) throws SQLException {
        // The name is lowercased for lookup; the map's 1-based position is shifted to the
        // zero-based index that get expects.
        int columnIndex = colMetaNameIndexMap.get(columnName.toLowerCase());
        return this.get(columnIndex - 1, type);
    }

    protected RowMeta getRowMeta() {
        try {
            ResultSetMetaData meta = executionLazyResultSet.getResultSet().getMetaData();
            Field[] fields = new Field[meta.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                int sqlType = meta.getColumnType(i + 1);
                // Columns are renamed by position, for example column 1 becomes segmerge_0, so the
                // in-memory rows do not depend on the SQL column labels.
                String alias = ALIAS_PREFIX + i;
                // Records the 1-based JDBC position to alias mapping for later lookups.
                dataSetColAliasMap.put(i + 1, alias);
                fields[i] = new Field(alias, DataType.fromSqlType(sqlType), true);
            }
            return new RowMeta(fields);
        } catch (SQLException e) {
            // The checked SQLException is wrapped in AlgoException so that this method declares no
            // checked exception.
            throw new AlgoException(e);
        }
    }

}
