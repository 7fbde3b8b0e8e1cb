/*
 * Keeps the single DLock given to setupDLock in a static field, and each call replaces it.
 */
package kd.bos.xdb.dlock;

public class DLockImpl {

	private static DLock dlock;

	public static void setupDLock(DLock dlock) {
		DLockImpl.dlock = dlock;
	}
}
