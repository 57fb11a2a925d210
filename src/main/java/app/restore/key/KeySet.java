/*
 * Wraps a Set of DocumentKey for membership tests, iteration and counting, handing each operation
 * straight to the wrapped set.
 */
package app.restore.key;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class KeySet implements Iterable<DocumentKey> {

    private final Set<DocumentKey> keys;

    private KeySet(Set<DocumentKey> keys) {
        this.keys = keys;
    }

    private KeySet() {
        this.keys = new HashSet<>();
    }

    public void add(DocumentKey key) {
        keys.add(key);
    }

    public boolean remove(DocumentKey key) {
        return keys.remove(key);
    }

    public boolean contains(DocumentKey key) {
        return keys.contains(key);
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public int size() {
        return keys.size();
    }

    @Override
    public Iterator<DocumentKey> iterator() {
        return keys.iterator();
    }

    /**
     * The given set is kept by reference, so later changes made through either the set or this
     * wrapper are seen by both.
     */
    public static KeySet wrap(Set<DocumentKey> keys) {
        return new KeySet(keys);
    }

    public static KeySet create() {
        // Starts from an empty HashSet, so lookups rely on DocumentKey's string-based equals and
        // hashCode.
        return new KeySet();
    }
}
