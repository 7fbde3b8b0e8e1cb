/*
 * Cache type with no members, created by ShardingSQLCacheFactory and exposed through
 * ShardingEngineFactory.
 */
package kd.bos.xdb.cache.global;

public interface ShardingSQLCache {
}
