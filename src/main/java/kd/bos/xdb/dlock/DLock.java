/*
 * Lock type with no members, stored by DLockImpl.setupDLock.
 */
package kd.bos.xdb.dlock;

public interface DLock {
}
