/*
 * Collects cache changes. Once start is called, a daemon timer hands them to listeners through
 * CacheNotifyTask every 500 ms, after a first delay of 500 ms. CacheNotifyTask locks on this
 * object.
 */
package t3.sync.cache;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public class CacheUpdateNotifier {
    /**
     * Keyed by the changed object. Queuing the same object again only replaces its type and keeps
     * its first position in the order.
     */
    final Map<Object, CacheChangeType> pendingUpdates = new LinkedHashMap<>();
    final List<CacheUpdateListener> listeners = new CopyOnWriteArrayList<>();

    private final Timer timer = new Timer(true);

    public void addCacheUpdatedListener(CacheUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeCacheUpdatedListener(CacheUpdateListener listener) {
        listeners.remove(listener);
    }

    public void queueUpdate(Object object, CacheChangeType type) {
        synchronized (this) {
            pendingUpdates.put(object, type);
        }
    }

    public void start() {
        CacheNotifyTask cacheNotifyTask = new CacheNotifyTask(this);
        timer.schedule(cacheNotifyTask, 500, 500);
    }
}
