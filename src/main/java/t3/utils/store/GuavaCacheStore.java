/*
 * Stores string key/value pairs in a Guava cache. Every operation runs its cache call through
 * runSynchronized, so all access is serialized on one private lock. Any throwable from the
 * supplier is rethrown unchecked through rethrow, so the overriding methods declare no checked
 * exceptions.
 */
package t3.utils.store;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;
import com.google.common.collect.Maps;

import java.util.Map;

import app.utils.ThrowingSupplier;

class GuavaCacheStore extends StoreBase {
    final Cache cache;

    GuavaCacheStore(Cache cache) {
        this.cache = cache;
    }

    @Override
    public void put(String key, String value) {
        try {
            Cache sharedCache = this.cache;
            this.runSynchronized(() -> {
                sharedCache.put(key, value);
            });
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public String read(String key) {
        try {
            Cache sharedCache = this.cache;
            return (String) this.runSynchronized(() -> {
                // A missing or evicted key reads as an empty string, never null.
                return Strings.nullToEmpty((String) sharedCache.getIfPresent(key));
            });
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void remove(String key) {
        try {
            Cache sharedCache = this.cache;
            this.runSynchronized(() -> {
                sharedCache.invalidate(key);
            });
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    void clear() {
        try {
            Cache sharedCache = this.cache;
            this.runSynchronized(() -> {
                sharedCache.invalidateAll();
            });
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Map toMap() {
        try {
            Cache sharedCache = this.cache;
            return (Map) this.runSynchronized(() -> {
                // Copies the cache's live map view, so the returned map does not change with later
                // puts or invalidations.
                return Maps.newHashMap(sharedCache.asMap());
            });
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Private monitor used only here, so outside code cannot take this lock.
     */
    private final Object lock = new Object();
    @Override
    public Object runSynchronized(ThrowingSupplier supplier) throws Throwable {
        synchronized(this.lock) {
            return supplier.get();
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable leave without a throws clause. The
        // RuntimeException return type lets callers write throw rethrow(e), so every path visibly
        // ends.
        throw (T) thrown;
    }
}
