/*
 * Database types a ConnectionHolder can report; KSQL translation receives one.
 */
package kd.bos.xdb.datasource;

public enum DBType {
	mysql, postgresql, oracle, dm, yasdb, oceanbase_oracle, hana
}
