/*
 * Map whose keys are held through WeakKey wrappers, so entries whose key has been
 * garbage-collected are dropped. Most operations first drain refQueue and remove those wrappers
 * from the backing HashMap. Lookups wrap the given key in a fresh WeakKey, so WeakKey must compare
 * equal for equal keys. Values are held strongly. keySet and entrySet return unmodifiable
 * snapshots of the current keys, while values returns the backing map's live view.
 */
package app.utils;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WeakKeyMap implements Map
{
    private Map map;
    /**
     * expungeStaleEntries casts each reference polled from this queue to WeakKey.
     */
    final ReferenceQueue refQueue = new ReferenceQueue();

    public WeakKeyMap() {
        map = new HashMap();
    }

    @Override
    public void clear() {
        map.clear();
        // Draining after the clear empties the queue of references for keys that are already gone.
        expungeStaleEntries();
    }

    @Override
    public boolean containsKey(Object key) {
        expungeStaleEntries();
        // A temporary wrapper stands in for the key, so matching depends on WeakKey comparing by
        // the wrapped key.
        return map.containsKey(new WeakKey(this, key));
    }

    @Override
    public boolean containsValue(Object value) {
        expungeStaleEntries();
        return map.containsValue(value);
    }

    @Override
    public Set entrySet() {
        expungeStaleEntries();
        Set result = new HashSet();
        Set set = map.entrySet();
        Iterator iter = set.iterator();
        while(iter.hasNext()) {
            Entry entry = (Entry) iter.next();
            WeakKey weakKey = (WeakKey) entry.getKey();
            Object key = weakKey.get();
            Object value = entry.getValue();
            result.add(new WeakKeyEntry(this, key, value));
        }
        
        // Later changes to the map do not show in the snapshot, and the set itself cannot be
        // modified.
        return Collections.unmodifiableSet(result);
    }

    @Override
    public Set keySet() {
        expungeStaleEntries();
        Set result = new HashSet();
        Set set = map.keySet();
        Iterator iter = set.iterator();
        while(iter.hasNext()) {
            WeakKey weakKey = (WeakKey) iter.next();
            result.add(weakKey.get());
        }
        return Collections.unmodifiableSet(result);
    }

    @Override
    public boolean equals(Object o) {
        // Compares the wrapped maps; a non-WeakKeyMap argument is never equal.
        return o instanceof WeakKeyMap && this.map.equals(((WeakKeyMap)o).map);
    }

    @Override
    public Object get(Object key) {
        expungeStaleEntries();
        return map.get(new WeakKey(this, key));
    }

    @Override
    public Object put(Object key, Object value) {

        expungeStaleEntries();
        // If an equal key is present, HashMap keeps the existing wrapper, replaces the value and
        // returns the old one.
        return map.put(new WeakKey(this, key), value);
    }

    @Override
    public int hashCode() {
        expungeStaleEntries();
        return map.hashCode();
    }

    @Override
    public boolean isEmpty() {
        expungeStaleEntries();
        return map.isEmpty();
    }

    @Override
    public void putAll(Map t) {

        // Bulk insertion is refused; entries must be added one at a time with put.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object remove(Object key) {

        expungeStaleEntries();
        return map.remove(new WeakKey(this, key));
    }

    @Override
    public int size() {
        expungeStaleEntries();
        return map.size();
    }

    @Override
    public Collection values() {
        expungeStaleEntries();
        // A live view, so later expunges can shrink it.
        return map.values();
    }

    /**
     * Removes stale entries from map.
     */
    private synchronized void expungeStaleEntries() {

        // Polls until the queue is empty and removes each enqueued wrapper from the backing map.
        for (Reference x; (x = refQueue.poll()) != null; ) {
            WeakKey key = (WeakKey) x;
            map.remove(key);
        }
    }

}
