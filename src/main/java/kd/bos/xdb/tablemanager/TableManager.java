/*
 * Empty class that XDBConfig.setup receives through a factory.
 */
package kd.bos.xdb.tablemanager;

public class TableManager {
}
