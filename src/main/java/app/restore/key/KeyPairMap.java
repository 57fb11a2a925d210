/*
 * Keeps, in insertion order, DocumentKey entries each mapped to an original and an updated
 * Document, stored as a Pair's key and value, and evicts the oldest once more than 1000 are held.
 */
package app.restore.key;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.util.Pair;

import org.bson.Document;

public class KeyPairMap extends LinkedHashMap<DocumentKey, Pair<Document, Document>> {

    public void putPair(DocumentKey key, Document original, Document update) {
        this.put(key, new Pair(original, update));
    }

    public boolean hasKey(DocumentKey documentKey) {
        return containsKey(documentKey);
    }

    public Document getUpdate(DocumentKey key) {
        // The key must be present: get returns null for a missing key, and reading the pair then
        // throws.
        return get(key).getValue();
    }

    public Document getOriginal(DocumentKey key) {
        return get(key).getKey();
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<DocumentKey, Pair<Document, Document>> eldest) {
        // After a put makes the size 1001, LinkedHashMap drops the eldest inserted entry, keeping
        // the map at 1000.
        return this.size() > 1000;
    }

    public static KeyPairMap create() {
        return new KeyPairMap();
    }
}
