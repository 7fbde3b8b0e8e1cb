package kd.bos.xdb.temptable.facade;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the facades each thread has open, so that what a thread leaves open can be closed.
 */
public class TemptableFacadeTrappers {

    private static final ThreadLocal<Set<TemptableFacade>> trapped = ThreadLocal.withInitial(ConcurrentHashMap::newKeySet);

    public static void trap(TemptableFacade facade) {
        Set<TemptableFacade> set = trapped.get();
        set.add(facade);
        facade.addListener(() -> set.remove(facade));
    }

    public static void closeAll() {
        for (TemptableFacade facade : new ArrayList<>(trapped.get())) {
            facade.close();
        }
    }
}
