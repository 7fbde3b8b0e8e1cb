/*
 * Marker interface with no methods, passed to XDBConfig.setup and read back from it.
 */
package kd.bos.xdb.sharding.config;

public interface ShardingConfigProvider {
}
