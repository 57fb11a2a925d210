/*
 * Timer task that delivers a notifier's queued cache changes to its listeners in batches.
 */
package t3.sync.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimerTask;

import org.pmw.tinylog.Logger;

class CacheNotifyTask extends TimerTask {
    final CacheUpdateNotifier notifier;

    CacheNotifyTask(CacheUpdateNotifier notifier) {
        super();
        this.notifier = notifier;
    }

    @Override
    public void run() {
        final Map<?, CacheChangeType> pendingUpdatesCopy;
        // The copy is taken under the notifier lock, so listeners run without holding it and
        // queueUpdate is not blocked meanwhile.
        synchronized (notifier) {
            pendingUpdatesCopy = new LinkedHashMap<>(notifier.pendingUpdates);
        }
        if (pendingUpdatesCopy.isEmpty()) {
            return;
        }
        notifier.listeners.forEach(l -> {
            try {
                l.cacheItemsUpdated(pendingUpdatesCopy);
            } catch (Exception e) {
                Logger.error(e);
            }
        });
        // only drop entries that were not replaced by a newer update in the meantime
        synchronized (notifier) {
            pendingUpdatesCopy.forEach((k, v) -> {
                // The check compares enum identity. An entry switched from CHANGED to DELETED
                // during delivery stays for the next run, while an entry re-queued with the same
                // type counts as delivered.
                if (notifier.pendingUpdates.get(k) == v) {
                    notifier.pendingUpdates.remove(k);
                }
            });
        }
    }
}
