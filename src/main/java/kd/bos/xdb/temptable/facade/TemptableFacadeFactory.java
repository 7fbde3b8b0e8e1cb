/*
 * Creates temp-table facades, each with the next id from a shared counter that starts at 1.
 */
package kd.bos.xdb.temptable.facade;

import java.util.concurrent.atomic.AtomicLong;

public class TemptableFacadeFactory {

    private static final AtomicLong ids = new AtomicLong();

    public static TemptableFacade create(TemptableType type) {
        return new TemptableFacadeImpl(ids.incrementAndGet(), type);
    }
}
