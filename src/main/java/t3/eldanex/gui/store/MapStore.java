/*
 * Implements the store with a ConcurrentHashMap held only in memory. values and keySet return new
 * collections, so callers can change them without affecting the store. FileStore builds on this
 * class by overriding put and remove.
 */
package t3.eldanex.gui.store;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

public class MapStore implements KeyValueStore {
    protected Map entries = new ConcurrentHashMap();

    /**
     * ConcurrentHashMap rejects a null key or value with NullPointerException.
     */
    @Override
    public void put(final String key, final Object val) throws Exception {
        entries.put(key, val);
    }

    @Override
    public void remove(final String key) throws Exception {
        entries.remove(key);
    }

    @Override
    public boolean containsKey(final String key) {
        return entries.containsKey(key);
    }

    @Override
    public Object get(final String key) {
        return entries.get(key);
    }

    @Override
    public List values() {
        return new ArrayList(entries.values());
    }

    @Override
    public Set keySet() {
        return new HashSet(entries.keySet());
    }

    /**
     * Only an error is logged, and nothing changes, if the old key is missing or the new key is
     * already taken. The move goes through remove and then put, so in FileStore each step writes
     * the file separately. Only this method is synchronized, so other calls can still run between
     * those steps.
     */
    public synchronized void rename(final String oldKey, final String newKey) throws Exception {
        if (!entries.containsKey(oldKey)) {
            Logger.error("Old key " + oldKey + " does not exist.");
            return;
        }

        if (entries.containsKey(newKey)) {
            Logger.error("New key " + newKey + " exists already.");
            return;
        }

        Object entry = entries.get(oldKey);
        remove(oldKey);
        put(newKey, entry);
    }
}
