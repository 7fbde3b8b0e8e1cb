/*
 * Holds the values inserted into a temporary table in memory, under a name built from a numeric
 * id, and passes itself to TemptableFacadeTrappers.trap when constructed. Inserts append to the
 * data and invalidate a cached maximum string length, which getMaxDataLength recomputes lazily.
 * Closing happens once: it drops the data, then notifies each listener.
 */
package kd.bos.xdb.temptable.facade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TemptableFacadeImpl implements TemptableFacade {

    private final List<TemptableFacadeListener> listeners = new ArrayList<>();

    private final AtomicBoolean closed = new AtomicBoolean(false);

    private final String name;

    private final TemptableType type;
    private Integer maxDataLength;
    private Collection<Object> data;

    TemptableFacadeImpl(long id, TemptableType type){
        // For example, id 42 gives the name "@TMP_42".
        this.name = "@TMP_" + id;
        this.type = type;
        TemptableFacadeTrappers.trap(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TemptableType getType() {
        return type;
    }

    @Override
    public void insert(Collection<Object> pks) {
        if(data == null){
            // The first insert copies pks into a new list, so later appends never modify the
            // caller's collection.
            data = new ArrayList<>(pks);
        }else{
            data.addAll(pks);
        }
        // Forces the next getMaxDataLength call to rescan the data.
        this.maxDataLength = null;
    }

    @Override
    public void close(){
        // compareAndSet lets only the first close, even across threads, clear data and notify
        // listeners.
        if(this.closed.compareAndSet(false, true)){
            clearData();
            for(TemptableFacadeListener listener : listeners) {
                try {
                    listener.onClosed();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }

    public boolean isClosed(){
        return closed.get();
    }

    @Override
    public void addListener(TemptableFacadeListener listener) {
        if(listener == null) return;
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public Collection<Object> getData(){
        return data;
    }

    @Override
    public int getMaxDataLength(){
        if(this.type != TemptableType.BIG_STRING)
            return 0;
        if(this.data == null)
            return 0;
        if(this.maxDataLength != null){
            return this.maxDataLength;
        }
        // Non-String entries are skipped, so ["ab", 7, "xyz"] yields 3.
        int maxLength = 0;
        for(Object datum : data){
            if(datum instanceof String){
                maxLength = Math.max(((String) datum).length(),maxLength);
            }
        }
        this.maxDataLength = maxLength;
        return maxLength;
    }

    @Override
    public void clearData(){
        this.data = null;
    }

}
