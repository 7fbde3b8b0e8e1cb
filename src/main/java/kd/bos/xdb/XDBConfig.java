/*
 * Holds XDB settings in two tiers: static fields that are process-wide, several of them kept
 * current by configuration observers registered in the static block, and instance fields on the
 * single shared object returned by get(), many seeded from JVM system properties when that object
 * is built. setup and the other setup methods wire in pluggable collaborators and suppliers. The
 * suppliers are asked on every call, so callers always see their current answer. Query code reads
 * the flags through getters. Observer callbacks overwrite static fields in place, so a later
 * configuration change replaces any value set through a setter.
 */
package kd.bos.xdb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.util.ConfigurationUtil;
import kd.bos.xdb.cache.global.ShardingSQLCache;
import kd.bos.xdb.cache.global.ShardingSQLCacheFactory;
import kd.bos.xdb.datasource.ConnectionProvider;
import kd.bos.xdb.dlock.DLock;
import kd.bos.xdb.dlock.DLockImpl;
import kd.bos.xdb.engine.ShardingEngineFactory;
import kd.bos.xdb.ext.KSQLTransfer;
import kd.bos.xdb.id.IDGenner;
import kd.bos.xdb.id.IDUtil;
import kd.bos.xdb.sharding.config.ShardingConfigProvider;
import kd.bos.xdb.tablemanager.DefaultTableManagerFactory;
import kd.bos.xdb.tablemanager.TableManager;
import kd.bos.xdb.tablemanager.TableManagerFactory;

@SuppressWarnings("deprecation")
public class XDBConfig {
	
	/**
	 * Created before the static block runs, so the instance fields that read system properties are
	 * fixed when the class loads. A non-numeric property value makes Integer.parseInt throw during
	 * class initialization, and the class then cannot be used.
	 */
	private static final XDBConfig instance = new XDBConfig();
	/**
	 * Default factory. setup replaces it only when given a non-null factory, and getTableManager
	 * delegates to whichever factory is current.
	 */
	private static TableManagerFactory tmf = new DefaultTableManagerFactory();

	/**
	 * Stays null until setup is given a non-null supplier. It is exposed only inside the package,
	 * through getXDBExternalSupplier.
	 */
	private static Supplier<XDBExternal> xdbExternalSupplier;
	/**
	 * Null until setupXDBEnable is called. isXDBEnabled treats null as disabled and otherwise asks
	 * the supplier on every call.
	 */
	private static Supplier<Boolean> xdbEnableSupplier;
	/**
	 * Set by the configuration observer to a supplier returning the last observed value, or
	 * directly through setMergeStableEnableSupplier; whichever runs later wins.
	 */
	private static Supplier<Boolean> mergeStableEnableSupplier;

	/**
	 * Null means no limit, so handleWebRequestTimeout returns Integer.MAX_VALUE.
	 */
	private static Supplier<Integer> webRequestTimeoutSupplier;
	
	private static boolean paramWithKSQLTimePattern = false;
	/**
	 * No observer in the static block updates this field, so paramUseOpenGaussFiller() returns
	 * this initial value.
	 */
	private static boolean paramUseOpenGaussFiller = true;
	private static  int exceedShardingtableQueryLimit=12;
	private static boolean distinctTransGroupby=false;
	private static int mergeStableParallelSize=3;
	private static int mergeStreamParallelSize=10;
	private static int mergePerSegSize=3;
	private static  int mergePerStoreSize=10;
	private static boolean mergeSegParallelExecute=true;
	private static boolean parseSkip = true;

	/**
	 * An empty set means isNotifyCacheNumberIgnore answers true for every entity number.
	 */
	private static Set<String> ignoreNotifyCacheNumbers = new HashSet<>();
	
	private static boolean indexStandardLimit = true;

	static {
		// The callback casts the delivered Object to Boolean before unboxing it. Its default of
		// false matches the field's initial value.
		ConfigurationUtil.observeBoolean(XDBConstant.XDB_PARAM_WITH_KSQL_TIME_PATTERN, false,
			value -> XDBConfig.paramWithKSQLTimePattern = ((Boolean) value).booleanValue());
		// The default of 12 matches the field's initializer. setExceedShardingtableQueryLimit
		// writes the same static field.
		ConfigurationUtil.observeInteger(XDBConstant.XDB_EXCEED_SHARDINGTABLE_QUERY_LIMIT,12,value ->XDBConfig.exceedShardingtableQueryLimit=(Integer)value);
		ConfigurationUtil.observeBoolean(XDBConstant.XDB_DISTINCT_TRANS_GROUPBY, false,
			value -> XDBConfig.distinctTransGroupby = (Boolean)value);

		// Each change installs a new constant supplier that captures the new value, replacing any
		// supplier set through setMergeStableEnableSupplier.
		ConfigurationUtil.observeBoolean(XDBConstant.XDB_MERGE_STABLE_ENABLE,true,value ->XDBConfig.setMergeStableEnableSupplier(()->(Boolean)value));
		// Values of 1 or less are raised to 2: 0 or 1 becomes 2, while 5 stays 5. The per-segment
		// and per-store sizes below use the same floor; the stream size is taken as given.
		ConfigurationUtil.observeInteger(XDBConstant.XDB_MERGE_STABLE_PARALLEL_SIZE,3,value ->XDBConfig.mergeStableParallelSize=(Integer)value>1?(Integer)value:2);
		ConfigurationUtil.observeInteger(XDBConstant.XDB_MERGE_STREAM_PARALLEL_SIZE,10,value ->XDBConfig.mergeStreamParallelSize=(Integer)value);
		ConfigurationUtil.observeInteger(XDBConstant.XDB_MERGE_PER_SEG_SIZE,3,value ->XDBConfig.mergePerSegSize=(Integer)value>1?(Integer)value:2);
		ConfigurationUtil.observeInteger(XDBConstant.XDB_MERGE_PER_STORE_SIZE,10,value ->XDBConfig.mergePerStoreSize=(Integer)value>1?(Integer)value:2);
		ConfigurationUtil.observeBoolean(XDBConstant.XDB_MERGE_SEG_PARALLEL_EXECUTE, true,
			value -> XDBConfig.mergeSegParallelExecute = (Boolean)value);

		ConfigurationUtil.observeBoolean(XDBConstant.XDB_PARSE_SKIP_ENABLE, true,
			value -> XDBConfig.parseSkip = (Boolean)value);

		// Takes comma-separated entity numbers. The set is replaced rather than changed in place,
		// so code still holding the old set is unaffected. Parts are not trimmed, so "A, B" yields
		// "A" and " B". A null or empty value leaves the current set in place instead of clearing
		// it.
		ConfigurationUtil.observeString(XDBConstant.XDB_NOTIFY_CACHE_IGNORE_NUMBERS,
			"", value -> {
				String str = (String)value;
				if(str != null && str.length() > 0) {
					ignoreNotifyCacheNumbers = new HashSet<>(Arrays.asList(str.split(",")));
				}
			});

		ConfigurationUtil.observeBoolean(XDBConstant.XDB_INDEX_STANDARD_LIMIT, false,
			value -> indexStandardLimit = (Boolean)value);
	}
	
	public static XDBConfig get() {
		return instance;
	}
	
	/**
	 * A null tmf, dsp or xdbExternalSupplier keeps the current value. ssf and scp are always
	 * passed to ShardingEngineFactory.setup, whose own handling decides what a null means.
	 */
	public static void setup(TableManagerFactory tmf, ShardingSQLCacheFactory ssf, 
			ShardingConfigProvider scp, ConnectionProvider dsp, Supplier<XDBExternal> xdbExternalSupplier) {
		if(tmf != null) {
			XDBConfig.tmf = tmf;
		}
		if(xdbExternalSupplier != null) {
			XDBConfig.xdbExternalSupplier = xdbExternalSupplier;
		}
		ShardingEngineFactory.setup(ssf, scp);
		if(dsp != null) {
			ConnectionProvider.set(dsp);
		}
	}

	public static void setupDLock(DLock dlock) {
		DLockImpl.setupDLock(dlock);
	}
	
	public static void setupIDGenner(IDGenner genner) {
		IDUtil.setIDGenner(genner);
	}
	
	/**
	 * Passing null restores the unlimited Integer.MAX_VALUE result of handleWebRequestTimeout.
	 */
	public static void setupGovernTimeout(Supplier<Integer> webRequestTimeoutSupplier) {
		XDBConfig.webRequestTimeoutSupplier = webRequestTimeoutSupplier;
	}

	public static void setupXDBEnable(Supplier<Boolean> xdbEnableSupplier) {
		XDBConfig.xdbEnableSupplier = xdbEnableSupplier;
		
	}

	public static Supplier<Boolean> getXDBEnableSupplier() {
		return xdbEnableSupplier;
	}

	public static Supplier<Boolean> getMergeStableEnableSupplier() {
		return mergeStableEnableSupplier;
	}

	public static void setMergeStableEnableSupplier(Supplier<Boolean> mergeStableEnableSupplier) {
		XDBConfig.mergeStableEnableSupplier = mergeStableEnableSupplier;
	}

	
	public static TableManager getTableManager() {
		return tmf.getTableManager();
	}
	
	/**
	 * This and the next getter read from ShardingEngineFactory, so they reflect whatever setup
	 * last passed there.
	 */
	public static ShardingSQLCache getShardingSQLCache() {
		return ShardingEngineFactory.getShardingSQLCache();
	}
	
	public static ShardingConfigProvider getShardingConfigProvider() {
		return ShardingEngineFactory.getShardingConfigProvider();
	}
	
	/**
	 * Declares Exception because ConnectionProvider.get declares it.
	 */
	public static ConnectionProvider getConnectionProvider() throws Exception {
		return ConnectionProvider.get();
	}
	
	static Supplier<XDBExternal> getXDBExternalSupplier() {
		return xdbExternalSupplier;
	}
	
	public static boolean isXDBEnabled() {
		return xdbEnableSupplier != null && xdbEnableSupplier.get();
	}
	
	/**
	 * Asks the supplier on each call, or returns Integer.MAX_VALUE when none is installed. The
	 * unit is whatever the supplier uses.
	 */
	public static int handleWebRequestTimeout() {
		return webRequestTimeoutSupplier != null ? webRequestTimeoutSupplier.get() : Integer.MAX_VALUE;
	}
	
	/**
	 * BELOW ARE XDB PROPERTRIES
	 */
	private int queryTimeoutSeconds = 300;
	private int queryFetchSize = 1000;
	/**
	 * Defaults of 3 and 12 apply when the system property is absent. Both are read only once, when
	 * the singleton is built.
	 */
	private int singleParallelSize=Integer.parseInt(System.getProperty(XDBConstant.XDB_SINGLE_PARALLEL_SIZE,String.valueOf(3)));
	private int globalParallelSize=Integer.parseInt(System.getProperty(XDBConstant.XDB_GLOBAL_PARALLEL_SIZE,String.valueOf(12)));
	private boolean enableParallelExecute=true;
	private boolean forceParallelConn = false;
	
	private boolean ignoreUnsupportedStatement = true;
	private boolean useKSQL = false;
	/**
	 * Separate from queryFetchSize, whose default is 1000. This one starts at -1.
	 */
	private int fetchSize = -1;
	private KSQLTransfer kSqlTransfer;
	private boolean devMode = false;
	private boolean pkSeg = false;
	private int modMax = 10000;
	private boolean enableSharding = false;
	private boolean shardingSameGroupTable = true;
	
	private boolean enableLogShardingSQL = true;
	private boolean enableLogNoShardingSQL = true;
	private boolean enableLogStat = true;
	
	private boolean spaceAsEmptyString = false;
	
	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case, so any other property value
	 * turns mixing off. A missing property counts as true.
	 */
	private boolean mixSharding = Boolean.parseBoolean(System.getProperty(XDBConstant.XDB_MIXSHARDING, "true"));
	
	private int cacheDefaultSize = Integer.parseInt(System.getProperty(XDBConstant.XDB_CACHE_DEFAULT_SIZE, String.valueOf(10240)));
	private int cacheShardingFieldValueSize = Integer.parseInt(System.getProperty(XDBConstant.XDB_CACHE_SHARDINGFIELDVALUE_SIZE, String.valueOf(10240)));
	private int cachePKSize = Integer.parseInt(System.getProperty(XDBConstant.XDB_CACHE_PK_SIZE, String.valueOf(10240)));
	/**
	 * The default is 1024 * 1024 = 1048576.
	 */
	private int cacheSqlMaxLength = Integer.parseInt(System.getProperty(XDBConstant.XDB_CACHE_SQL_MAX_LENGTH, String.valueOf(1024 * 1024)));
	private int cacheSqlSize = Integer.parseInt(System.getProperty(XDBConstant.XDB_CACHE_SQL_SIZE, String.valueOf(10240)));
	private int queryIndexBatchSize = Integer.parseInt(System.getProperty(XDBConstant.XDB_QUERY_INDEX_BATCHSIZE, String.valueOf(2000)));
	private int updateIndexBatchSize = Integer.parseInt(System.getProperty(XDBConstant.XDB_UPDATE_INDEX_BATCHSIZE, String.valueOf(500)));
	

	public int getQueryTimeoutSeconds() {
		return queryTimeoutSeconds;
	}

	public void setQueryTimeoutSeconds(int queryTimeoutSeconds) {
		this.queryTimeoutSeconds = queryTimeoutSeconds;
	}

	public int getQueryFetchSize() {
		return queryFetchSize;
	}

	public void setQueryFetchSize(int queryFetchSize) {
		this.queryFetchSize = queryFetchSize;
	}

	public boolean isEnableParallelExecute() {
		return enableParallelExecute;
	}
	
	public void setEnableParallelExecute(boolean enableParallelExecute) {
		this.enableParallelExecute = enableParallelExecute;
	}

	public boolean isForceParallelConn() {
		return forceParallelConn;
	}

	public void setForceParallelConn(boolean forceParallelConn) {
		this.forceParallelConn = forceParallelConn;
	}

	public KSQLTransfer getKSqlTransfer() {
		return kSqlTransfer;
	}

	public void setKSqlTransfer(KSQLTransfer kSqlTransfer) {
		this.kSqlTransfer = kSqlTransfer;
	}

	public boolean isUseKSQL() {
		return useKSQL;
	}

	public void setUseKSQL(boolean useKSQL) {
		this.useKSQL = useKSQL;
	}

	/**
	 * Deprecated: always reports false, and the matching setter ignores its argument.
	 */
	@Deprecated
	public boolean isEnableLogOriginalSQL() {
		return false;
	}

	@Deprecated
	public void setEnableLogOriginalSQL(boolean enableLogOriginalSQL) {

	}

	public boolean isEnableLogShardingSQL() {
		return enableLogShardingSQL;
	}

	public void setEnableLogShardingSQL(boolean enableLogShardingSQL) {
		this.enableLogShardingSQL = enableLogShardingSQL;
	}

	public boolean isEnableLogNoShardingSQL() {
		return enableLogNoShardingSQL;
	}

	public void setEnableLogNoShardingSQL(boolean enableLogNoShardingSQL) {
		this.enableLogNoShardingSQL = enableLogNoShardingSQL;
	}

	public boolean isIgnoreUnsupportedStatement() {
		return ignoreUnsupportedStatement;
	}

	public void setIgnoreUnsupportedStatement(boolean ignoreUnsupportedStatement) {
		this.ignoreUnsupportedStatement = ignoreUnsupportedStatement;
	}
	
	public boolean isEnableSharding() {
		return enableSharding;
	}

	public void setEnableSharding(boolean enableSharding) {
		this.enableSharding = enableSharding;
	}

	public boolean isEnableLogStat() {
		return enableLogStat;
	}

	public void setEnableLogStat(boolean enableLogStat) {
		this.enableLogStat = enableLogStat;
	}
	
	public int getSingleParallelSize() {
		return singleParallelSize;
	}

	public void setSingleParallelSize(int singleParallelSize) {
		this.singleParallelSize = singleParallelSize;
	}

	public int getExceedShardingtableQueryLimit() {
		return exceedShardingtableQueryLimit;
	}

	/**
	 * Although an instance method, it writes the static field that the configuration observer also
	 * updates, so a later configuration change overwrites the value set here.
	 */
	public void setExceedShardingtableQueryLimit(int exceedShardingtableQueryLimit) {
		XDBConfig.exceedShardingtableQueryLimit = exceedShardingtableQueryLimit;
	}

	public int getGlobalParallelSize() {
		return globalParallelSize;
	}

	public void setGlobalParallelSize(int globalParallelSize) {
		this.globalParallelSize = globalParallelSize;
	}

	/**
	 * Returns false until a supplier is installed, either by the observer or by
	 * setMergeStableEnableSupplier.
	 */
	public static boolean isMergeStableEnable(){
		return mergeStableEnableSupplier != null && mergeStableEnableSupplier.get();
	}

	public static int getMergeStableParallelSize() {
		return mergeStableParallelSize;
	}

	public static int getMergeStreamParallelSize() {
		return mergeStreamParallelSize;
	}

	public static int getMergePerSegSize() {
		return mergePerSegSize;
	}

	public static int getMergePerStoreSize() {
		return mergePerStoreSize;
	}

	public static boolean isMergeSegParallelExecute() {
		return mergeSegParallelExecute;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}
	
	public boolean isSpaceAsEmptyString() {
		return spaceAsEmptyString;
	}

	public void setSpaceAsEmptyString(boolean spaceAsEmptyString) {
		this.spaceAsEmptyString = spaceAsEmptyString;
	}

	public boolean isDevMode() {
		return devMode;
	}

	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}

	public int getModMax() {
		return modMax;
	}

	public void setModMax(int modMax) {
		this.modMax = modMax;
	}

	public boolean isPkSeg() {
		return pkSeg;
	}

	public void setPkSeg(boolean pkSeg) {
		this.pkSeg = pkSeg;
	}

	public int getCacheSqlMaxLength() {
		return cacheSqlMaxLength;
	}

	public int getCacheSqlSize() {
		return cacheSqlSize;
	}

	public int getCacheDefaultSize() {
		return cacheDefaultSize;
	}

	public int getCachePKSize() {
		return cachePKSize;
	}

	public int getCacheShardingFieldValueSize() {
		return cacheShardingFieldValueSize;
	}

	public boolean isShardingSameGroupTable() {
		return shardingSameGroupTable;
	}

	public void setShardingSameGroupTable(boolean shardingSameGroupTable) {
		this.shardingSameGroupTable = shardingSameGroupTable;
	}

	public boolean isMixSharding() {
		return mixSharding;
	}

	public void setMixSharding(boolean mixSharding) {
		this.mixSharding = mixSharding;
	}

	public static boolean isParamWithKSQLTimePattern() {
		return paramWithKSQLTimePattern;
	}

	public static boolean isDistinctTransGroupby() {
		return distinctTransGroupby;
	}

	public static boolean paramUseOpenGaussFiller(){
		return paramUseOpenGaussFiller;
	}

	public int getQueryIndexBatchSize() {
		return queryIndexBatchSize;
	}

	public int getUpdateIndexBatchSize() {
		return updateIndexBatchSize;
	}

	public boolean isParseSkip() {
		return parseSkip;
	}

	/**
	 * Writes the static flag that the parse-skip observer also updates, so the next configuration
	 * change replaces this value.
	 */
	public void setParseSkip(boolean parseSkip) {
		XDBConfig.parseSkip = parseSkip;
	}

	public static boolean isIndexStandardLimit() {
		return indexStandardLimit;
	}

	/**
	 * An empty set means all are ignored, so this returns true for any entity number. If "A,B" is
	 * configured, "A" gives true and "C" gives false.
	 */
	public static boolean isNotifyCacheNumberIgnore(String entityNumber) {
		return ignoreNotifyCacheNumbers.isEmpty() || ignoreNotifyCacheNumbers.contains(entityNumber);
	}
}
