/*
 * Keeps entries in the given map and runs each read and write inside runSynchronized on a private
 * lock, so callers can group several operations by passing them to runSynchronized.
 */
package t3.utils.store;

import com.google.common.collect.Maps;

import java.util.Map;

import lombok.SneakyThrows;

import app.utils.ThrowingRunnable;
import app.utils.ThrowingSupplier;

class MapPropertyStore extends StoreBase {

    private final Object lock = new Object();

    final Map map;

    MapPropertyStore(Map map) {
        this.map = map;
    }

    @Override
    @SneakyThrows
    public void put(String key, String value) {
        runSynchronized((ThrowingSupplier) () -> (String) map.put(key, value));
    }

    @Override
    @SneakyThrows
    public String get(String key) {
        // An absent key reads as an empty string, not null.
        return (String) runSynchronized((ThrowingSupplier) () -> (String) map.getOrDefault(key, ""));
    }

    @Override
    @SneakyThrows
    public void remove(String key) {
        runSynchronized((ThrowingSupplier) () -> (String) map.remove(key));
    }

    @Override
    @SneakyThrows
    void clear() {
        runSynchronized((ThrowingRunnable) () -> {
            map.clear();
        });
    }

    @Override
    @SneakyThrows
    public Map toMap() {
        // Returns a HashMap copy taken under the lock, so later changes to the store do not show
        // in it and no entry order is kept.
        return (Map) runSynchronized((ThrowingSupplier) () -> Maps.newHashMap(map));
    }

    @Override
    public Object runSynchronized(ThrowingSupplier supplier) throws Throwable {
        synchronized (lock) {
            return supplier.get();
        }
    }
}
