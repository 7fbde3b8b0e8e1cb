/*
 * Checks three things about XDBConfig. It reads its merge and notify-cache settings from
 * ConfigurationUtil, returns the parts handed to setup, and follows the enable and timeout
 * suppliers. The first test changes global configuration and restores the merge sizes in a finally
 * block. The second shows that setup state is static and outlives a call, so the tests share it
 * within one JVM.
 */
package kd.bos.xdb;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import kd.bos.util.ConfigurationUtil;
import kd.bos.xdb.cache.global.ShardingSQLCache;
import kd.bos.xdb.cache.global.ShardingSQLCacheFactory;
import kd.bos.xdb.datasource.ConnectionHolder;
import kd.bos.xdb.datasource.ConnectionProvider;
import kd.bos.xdb.sharding.config.ShardingConfigProvider;
import kd.bos.xdb.tablemanager.TableManager;

class XDBConfigTest {

	@Test
	void configuredSizesReachGetters() {
		try {
			ConfigurationUtil.set(XDBConstant.XDB_MERGE_PER_SEG_SIZE, "1");
			ConfigurationUtil.set(XDBConstant.XDB_MERGE_PER_STORE_SIZE, "0");
			ConfigurationUtil.set(XDBConstant.XDB_MERGE_STABLE_PARALLEL_SIZE, "5");
			ConfigurationUtil.set(XDBConstant.XDB_MERGE_STREAM_PARALLEL_SIZE, "1");
			// A segment size of 1 and a store size of 0 both come back as 2, while the parallel
			// sizes 5 and 1 pass through unchanged.
			assertEquals(2, XDBConfig.getMergePerSegSize());
			assertEquals(2, XDBConfig.getMergePerStoreSize());
			assertEquals(5, XDBConfig.getMergeStableParallelSize());
			assertEquals(1, XDBConfig.getMergeStreamParallelSize());
		} finally {
			ConfigurationUtil.set(XDBConstant.XDB_MERGE_PER_SEG_SIZE, "3");
			ConfigurationUtil.set(XDBConstant.XDB_MERGE_PER_STORE_SIZE, "10");
			ConfigurationUtil.set(XDBConstant.XDB_MERGE_STABLE_PARALLEL_SIZE, "3");
			ConfigurationUtil.set(XDBConstant.XDB_MERGE_STREAM_PARALLEL_SIZE, "10");
		}
		// A comma-separated list: "a,b" matches "a" and not "c". This setting is not restored
		// afterward.
		ConfigurationUtil.set(XDBConstant.XDB_NOTIFY_CACHE_IGNORE_NUMBERS, "a,b");
		assertTrue(XDBConfig.isNotifyCacheNumberIgnore("a"));
		assertFalse(XDBConfig.isNotifyCacheNumberIgnore("c"));
	}

	@Test
	void setupHandsEachPartBack() throws Exception {
		TableManager tm = new TableManager();
		ShardingSQLCache cache = new ShardingSQLCache() {
		};
		// ShardingSQLCacheFactory is used here as a lambda returning the one cache.
		ShardingSQLCacheFactory ssf = () -> cache;
		ShardingConfigProvider scp = new ShardingConfigProvider() {
		};
		ConnectionProvider dsp = new ConnectionProvider() {
			@Override
			public ConnectionHolder getConnectionHolder() {
				return null;
			}
		};
		XDBExternal external = new XDBExternal() {
			@Override
			public void query(String dbRoute, String sql, Object[] params, Consumer<ResultSet> consumer) {
			}

			@Override
			public void execute(String dbRoute, String sql) {
			}

			@Override
			public void close() {
			}
		};
		// Table manager and external are passed as suppliers, yet the getters and requiresNew
		// return exactly these instances.
		XDBConfig.setup(() -> tm, ssf, scp, dsp, () -> external);
		assertSame(tm, XDBConfig.getTableManager());
		assertSame(cache, XDBConfig.getShardingSQLCache());
		assertSame(scp, XDBConfig.getShardingConfigProvider());
		assertSame(dsp, XDBConfig.getConnectionProvider());
		assertSame(external, XDBExternal.requiresNew("test"));

		// Null arguments leave earlier parts in place: the table manager, connection provider and
		// external still resolve to the first setup's objects.
		XDBConfig.setup(null, ssf, scp, null, null);
		assertSame(tm, XDBConfig.getTableManager());
		assertSame(dsp, XDBConfig.getConnectionProvider());
		assertSame(external, XDBExternal.requiresNew("test"));
	}

	@Test
	void enableAndTimeoutFollowTheirSuppliers() {
		// With no supplier set, XDB reads as disabled and the web request timeout as
		// Integer.MAX_VALUE. This expects no earlier test to have left suppliers behind.
		assertFalse(XDBConfig.isXDBEnabled());
		assertEquals(Integer.MAX_VALUE, XDBConfig.handleWebRequestTimeout());
		XDBConfig.setupXDBEnable(() -> true);
		XDBConfig.setupGovernTimeout(() -> 30);
		try {
			assertTrue(XDBConfig.isXDBEnabled());
			assertEquals(30, XDBConfig.handleWebRequestTimeout());
		} finally {
			XDBConfig.setupXDBEnable(null);
			XDBConfig.setupGovernTimeout(null);
		}
	}
}
