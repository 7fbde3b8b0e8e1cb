/*
 * Supplies the ShardingSQLCache, and ShardingEngineFactory asks it anew on each lookup.
 */
package kd.bos.xdb.cache.global;

public interface ShardingSQLCacheFactory {

	ShardingSQLCache getShardingSQLCache();
}
