/*
 * Runs merge tasks on one fixed pool of daemon threads sized from XDBConfig.
 */
package kd.bos.xdb.mergeengine.orderby.segmerge;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.xdb.XDBConfig;

/**
 * The shared daemon threads that merge segment stores.
 */
public class SegMergeThreadPools {

    /**
     * The size is read once, when the class loads, and daemon threads do not keep the JVM alive.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(XDBConfig.getMergeStableParallelSize(), r -> {
        Thread t = new Thread(r, "xdb-segmerge");
        t.setDaemon(true);
        return t;
    });

    /**
     * A task's failure surfaces from Future.get wrapped in an ExecutionException, which
     * ExceptionUtil.as unwraps.
     */
    public static <T> Future<T> submit(Callable<T> task) {
        return pool.submit(task);
    }
}
