/*
 * Static registry for the sharding SQL cache factory and the sharding config provider. setup
 * replaces both at once, and the getters return whatever was set last.
 */
package kd.bos.xdb.engine;

import kd.bos.xdb.cache.global.ShardingSQLCache;
import kd.bos.xdb.cache.global.ShardingSQLCacheFactory;
import kd.bos.xdb.sharding.config.ShardingConfigProvider;

public class ShardingEngineFactory {

	private static ShardingSQLCacheFactory ssf;
	private static ShardingConfigProvider scp;

	public static void setup(ShardingSQLCacheFactory ssf, ShardingConfigProvider scp) {
		ShardingEngineFactory.ssf = ssf;
		ShardingEngineFactory.scp = scp;
	}

	public static ShardingSQLCache getShardingSQLCache() {
		// Before setup, or with a null factory, this yields null instead of throwing; each call
		// asks the factory again.
		return ssf == null ? null : ssf.getShardingSQLCache();
	}

	public static ShardingConfigProvider getShardingConfigProvider() {
		return scp;
	}
}
