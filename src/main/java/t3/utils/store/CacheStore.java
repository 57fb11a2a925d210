/*
 * Implements a store on a Guava cache and remembers the order in which keys were last put or read.
 * Every operation runs under one private lock through runSynchronized, because the LinkedHashSet
 * of recent keys is not thread-safe and must change together with the cache. toMap walks that
 * order and skips keys the cache no longer holds, so its result lists the least recently used
 * entry first.
 */
package t3.utils.store;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import app.utils.ThrowingRunnable;
import app.utils.ThrowingSupplier;

class CacheStore extends StoreBase {

    private final Object lock = new Object();

    /**
     * Access order, oldest first; a get of an absent key also records the key here.
     */
    private final LinkedHashSet recentKeys = new LinkedHashSet();
    final Cache cache;

    CacheStore(Cache cache) {
        this.cache = cache;
    }

    // Moves the key to the end of the access order
    private void touch(String key) {
        recentKeys.remove(key);
        recentKeys.add(key);
    }

    @Override
    @SneakyThrows
    public void put(String key, String value) {
        runSynchronized((ThrowingRunnable) () -> {
            touch(key);
            cache.put(key, value);
        });
    }

    @Override
    @SneakyThrows
    public String get(String key) {
        return (String) runSynchronized((ThrowingSupplier) () -> {
            touch(key);
            return Strings.nullToEmpty((String) cache.getIfPresent(key));
        });
    }

    @Override
    @SneakyThrows
    public void remove(String key) {
        runSynchronized((ThrowingRunnable) () -> {
            recentKeys.remove(key);
            cache.invalidate(key);
        });
    }

    @Override
    @SneakyThrows
    void clear() {
        runSynchronized((ThrowingRunnable) () -> {
            recentKeys.clear();
            cache.invalidateAll();
        });

    }

    @Override
    @SneakyThrows
    public Map toMap() {
        // Example: put a, put b, get a gives the order b, a; if the cache has evicted b, the map
        // holds only a.
        return (Map) runSynchronized((ThrowingSupplier) () -> (LinkedHashMap) recentKeys
            .stream()
            .filter(k -> cache.getIfPresent(k) != null)
            .collect(Collectors.toMap(k -> k, k -> (String) cache.getIfPresent(k), (k, v) -> {
                return k;
            }, LinkedHashMap::new)));
    }

    @Override
    public Object runSynchronized(ThrowingSupplier supplier) throws Throwable {
        synchronized (lock) {
            return supplier.get();
        }
    }
}
