/*
 * Callback that receives a batch of changed cache items, each mapped to its kind of change.
 */
package t3.sync.cache;

import java.util.Map;

@FunctionalInterface
public interface CacheUpdateListener {
    void cacheItemsUpdated(Map<?, CacheChangeType> changes);
}
