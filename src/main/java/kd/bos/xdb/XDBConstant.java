/*
 * Defines the configuration keys used by XDB. As interface fields, they are implicitly public
 * static final strings. XDBConfig uses some of them in two ways. Tuning keys it registers with
 * ConfigurationUtil observers are applied again each time they change. The parallel-size, cache,
 * index-batch and mixSharding keys are read once with System.getProperty when its singleton is
 * built. The remaining keys fall into prefixed groups such as shardingmoving, cache, merge,
 * manager and xpm.
 */
package kd.bos.xdb;

public interface XDBConstant {
	
	//是否启用XDB
	String XDB_ENABLE = "xdb.enable";
	
	/**
	 * XDBConfig reads this as a system property with a default of "true", once, when its singleton
	 * is built.
	 */
	String XDB_MIXSHARDING = "xdb.mixSharding";
	
	String XDB_SHARDINGSAMEGROUPTABLE = "xdb.shardingSameGroupTable";
	
	String XDB_ENABLE_ACCOUNTIDS = "xdb.enable.accountids";
	
	String XDB_DEVMODE = "xdb.devmode";
	@Deprecated
	String XDB_DEVMODE_RUNALONE = "xdb.devmode.runAlone";
	
	/**
	 * XDBConfig keeps pkSeg and modMax as plain fields with setters, defaulting to false and
	 * 10000.
	 */
	@Deprecated
	String XDB_PKSEG = "xdb.pkseg";
	@Deprecated
	String XDB_MOD_MAX = "xdb.mod.max";

	String XDB_LOG_SHARDING = "xdb.log.sharding";
	String XDB_LOG_NOSHARDING = "xdb.log.nosharding";
	String XDB_FORCEPARALLELCONN = "xdb.forceParallelConn";
	String XDB_ENABLEPARALLELEXECUTE = "xdb.enableParallelExecute";
	/**
	 * XDBConfig.isEnableLogOriginalSQL is deprecated too and always returns false.
	 */
	@Deprecated
	String XDB_LOG_ORIGINAL = "xdb.log.original";
	String XDB_LOG_STAT = "xdb.log.stat";
	
	String XDB_MVTASK_RUNNING_APPID = "xdb.mvtask.running.appid";
	String XDB_SHARDINGMOVING_THREADS = "xdb.shardingmoving.threads";

	String XDB_SHARDINGMOVING_PARALLEL_ENABLE = "xdb.shardingmoving.parallel.enable";
	String XDB_SHARDINGMOVING_PARALLEL_THREADS = "xdb.shardingmoving.parallel.threads";
	String XDB_SHARDINGMOVING_ENABLE = "xdb.shardingmoving.enable";
	String XDB_SHARDINGMOVING_INTERVAL = "xdb.shardingmoving.interval";
	String XDB_SHARDINGMOVING_BACKUP_ENABLE = "xdb.shardingmoving.backup.enable";
	String XDB_SHARDINGMOVING_ITEMS = "xdb.shardingmoving.items";
	String XDB_SHARDINGMOVING_DISABLE_QUICK = "xdb.shardingmoving.disable.quick";
	
	/**
	 * These cache keys and the two index batch-size keys below are read once as system properties.
	 * The defaults are 10240 for each size key, 1048576 for maxLength, and 2000 and 500 for the
	 * query and update batch sizes.
	 */
	String XDB_CACHE_SQL_MAX_LENGTH="xdb.cache.sql.maxLength";
	String XDB_CACHE_DEFAULT_SIZE="xdb.cache.default.size";
	String XDB_CACHE_SQL_SIZE="xdb.cache.sql.size";
	String XDB_CACHE_SHARDINGFIELDVALUE_SIZE="xdb.cache.shardingfieldvalue.size";
	String XDB_CACHE_PK_SIZE="xdb.cache.pk.size";
	String XDB_QUERY_INDEX_BATCHSIZE="xdb.query.index.batchsize";

	String XDB_UPDATE_INDEX_BATCHSIZE="xdb.update.index.batchsize";

	//是否采用先拼成KSQL的指定时间格式来传PARAM表达式
	String XDB_PARAM_WITH_KSQL_TIME_PATTERN="xdb.param.withKSQLTimePattern";
	//是否启用OPENGAUSS的数据库补足
	String XDB_PARAM_USEOPENGAUSSFILLER="xdb.param.useOpenGaussFiller";
	/**
	 * Read once as system properties, with defaults of 3 for the single size and 12 for the global
	 * size. A value that is not a number stops XDBConfig from loading.
	 */
	String XDB_SINGLE_PARALLEL_SIZE="xdb.single.parallel_query_size";

	
	String XDB_GLOBAL_PARALLEL_SIZE="xdb.global.parallel_query_size";
	
	/**
	 * Observed live with a default of 12. XDBConfig's setter writes the same static field.
	 */
	String XDB_EXCEED_SHARDINGTABLE_QUERY_LIMIT="xdb.exceed.shardingtable.query.limit";
	
	/**
	 * Observed live with a default of false.
	 */
	String XDB_DISTINCT_TRANS_GROUPBY="xdb.distinct.trans.groupby";
	
	String XDB_ORDERBY_USE_GREEDYSTREAM="xdb.orderby.useGreedyStream";

	/**
	 * Observed live. XDBConfig raises the stable-parallel, per-segment and per-store sizes to at
	 * least 2, but takes the stream size as given.
	 */
	String XDB_MERGE_STABLE_ENABLE="xdb.merge.stable.enable";
	String XDB_MERGE_STABLE_PARALLEL_SIZE="xdb.merge.stable.parallel.size";
	String XDB_MERGE_STREAM_PARALLEL_SIZE="xdb.merge.stream.parallel.size";
	/**
	 * Although the key string has no "seg" part, it drives XDBConfig's mergeSegParallelExecute
	 * flag, which defaults to true.
	 */
	String XDB_MERGE_SEG_PARALLEL_EXECUTE = "xdb.merge.parallel.execute";
	String XDB_MERGE_PER_SEG_SIZE="xdb.merge.per.seg.size";
	String XDB_MERGE_PER_STORE_SIZE="xdb.merge.per.store.size";

	String XDB_SORT_THREADPOOL_CORESIZE="xdb.sort.threadpool.coresize";
	String XDB_SORT_THREADPOOL_MAXSIZE="xdb.sort.threadpool.maxsize";

	String XDB_DLOCK_TYPE = "xdb.dlock.type";


	String XDB_PROJECT_NAME = "bos-xdb";

    String XDB_MANAGER_CHECK_DUPLICATE = "xdb.manager.check.duplicate";
    String XDB_MANAGER_MOVING_LOG = "xdb.manager.moving.log";
    String XDB_MANAGER_IGNORE_CONFIG_ERROR = "xdb.manager.ignore_config_error";

	String XDB_MOVING_FAST_INDEX_COUNT = "xdb.moving.fastIndex.count";
	/**
	 * These three keys are observed live. The notify-cache value is a comma-separated list of
	 * entity numbers, and an empty list makes every entity number count as ignored.
	 */
	String XDB_PARSE_SKIP_ENABLE = "xdb.parse.skip.enable";
	String XDB_NOTIFY_CACHE_IGNORE_NUMBERS = "xdb.notify.cache.ignore.numbers";
	String XDB_INDEX_STANDARD_LIMIT = "xdb.index.standard.limit";

	String XDB_UNCONDITION = "xdb.uncondition";
	String XDB_EXCLUDE_ZK = "xdb.exclude.zk";

	String XDB_INDEXPK_HEART_TIME = "xdb.indexpk.heart.time";
	String XDB_INDEXPK_VERSION_TIMEOUT = "xdb.indexpk.version.timeout";
	String XDB_TABLEVERSION_TIMEOUT = "xdb.tableversion.timeout";
	
	String XDB_XPM_ENABLE = "xdb.xpm.enable";
	String XDB_XPM_IGNORECOLLECTORALL = "xdb.xpm.ignoreCollectorAll";
	String XDB_XPM_FILTER_ONLYSHARDINGQUERY = "xdb.xpm.filter.onlyShardingQuery";
	String XDB_XPM_ALARM_ENABLE = "xdb.xpm.alarm.enable";
	String XDB_XPM_ALARM_SHARDINGTABLECOUNT = "xdb.xpm.alarm.shardingTableCount";
	String XDB_XPM_ALARM_TOTALSPENT = "xdb.xpm.alarm.totalSpent";
	String XDB_XPM_ALARM_EXECUTEERROR = "xdb.xpm.alarm.executeError";
	String XDB_XPM_ALARM_UPDATESHARDINGFIELD = "xdb.xpm.alarm.updateShardingField";
	String XDB_XPM_ALARM_DISTINCTSQLMETRIC = "xdb.xpm.alarm.distinctSqlMetric";
	String XDB_XPM_ALARM_TYPE = "xdb.xpm.alarm.type";
	String XDB_XPM_EXPORT_LOGEACHMETRICS = "xdb.xpm.export.logEachMetrics";
	String XDB_XPM_EXPORT_QUEUE = "xdb.xpm.export.queue";
	String XDB_XPM_EXPORT_INTERVAL = "xdb.xpm.export.interval";
	String XDB_XPM_EXPORT_TYPE = "xdb.xpm.export.type";
	String XDB_XPM_CLEAN_ENABLE = "xdb.xpm.clean.enable";
	String XDB_XPM_CLEAN_TOPREMAIN = "xdb.xpm.clean.topRemain";
	String XDB_XPM_CLEAN_INTERVAL = "xdb.xpm.clean.interval";
}
