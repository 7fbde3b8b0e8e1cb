/*
 * The type each new facade gets from TemptableFacadeFactory.create.
 */
package kd.bos.xdb.temptable.facade;

public enum TemptableType {
    LONG, STRING, BIG_STRING
}
