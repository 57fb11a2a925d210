/*
 * Keeps connection resources in memory as a singleton, keyed by hex id, and reports each insertion
 * or removal through its own notifier. Resources arrive in bulk with folder contents from
 * FolderCache, or one at a time from the remote API when their content is missing.
 * ensureResourceContentIsCached makes concurrent fetches of the same folder and resource pair wait
 * on a shared lock object. ResourceCacheEventHandler applies server notifications to the cache.
 */
package t3.sync.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Pair;

import app.resource.ConnectionContext;
import app.resource.ConnectionModel;
import t3.sync.SharedFolder;
import t3.sync.SharedFolderContents;
import sharing.invitations.FolderResource;
import app.elderex.EventBus;
import app.elderex.NotificationVisitor;
import app.elderex.EldeRexApi;

public enum ResourceCache {
    INSTANCE;

    final Map<String, ConnectionModel> cachedResources = Collections.synchronizedMap(new HashMap<>());
    private final CacheUpdateNotifier cacheUpdateNotifier = new CacheUpdateNotifier();
    // one lock object per (folder id, resource id) so concurrent requests for the same resource wait for each other
    private final Map<Pair, Object> pendingGetResourceCalls = Collections.synchronizedMap(new HashMap<>());

    public void setupEventHandler() {
        cacheUpdateNotifier.start();
        EventBus.INSTANCE.addEventHandler(createNotificationHandler());
    }

    private NotificationVisitor createNotificationHandler() {
        return new ResourceCacheEventHandler(this);
    }

    public ConnectionModel ensureResourceContentIsCached(FolderResource folderResource) {
        // Anything that is not a ConnectionModel, null included, yields null.
        if (!(folderResource instanceof ConnectionModel r)) {
            return null;
        }
        // A resource without a folder id that already has content needs no fetch
        if (r.getFolderId() == null && r.getContent() != null) {
            return r;
        }
        Pair<String, String> folderIdResourceIdPair = Pair.of(r.getFolderId(), r.getId().toHexString());
        var lock = new Object();
        // The first caller for a pair stores its own lock, and later callers take that one.
        // Example: two threads ask for the same resource. The second thread blocks on the first
        // thread's lock, then finds the content cached and returns without a remote call.
        synchronized (pendingGetResourceCalls) {
            if (pendingGetResourceCalls.containsKey(folderIdResourceIdPair)) {
                lock = pendingGetResourceCalls.get(folderIdResourceIdPair);
            } else {
                pendingGetResourceCalls.put(folderIdResourceIdPair, lock);
            }
        }

        try {
            synchronized (lock) {
                // The result comes from the cache by id, not from the argument, so an id missing
                // from the cache yields null.
                if ((r = getResource(r.getId().toHexString())) == null) {
                    return null;
                } else if (r.getContent() != null) {
                    return r;
                } else if (r.getFolderId() == null) {
                    return null;
                } else {
                    return ensureResourceContentIsCached(r.getFolderId(), r.getId().toHexString());
                }
            }
        } finally {
            // Remove lock
            synchronized (pendingGetResourceCalls) {
                // Whichever caller finishes first removes the entry, and a caller arriving after
                // that creates a fresh lock.
                pendingGetResourceCalls.remove(folderIdResourceIdPair);
            }
        }
    }

    /**
     * Returns the cached resource when it already has content. Otherwise it fetches the resource
     * from the API and caches a non-null result; null means the fetch found nothing.
     */
    final ConnectionModel ensureResourceContentIsCached(String folderId, String resourceId) {
        ConnectionModel r = getResource(resourceId);
        if (r != null && r.getContent() != null) {
            return r;
        }
        ConnectionModel resource = EldeRexApi.getFolderResource(folderId, resourceId);
        if (resource != null) {
            cacheResource(resource);
        }
        return resource;
    }

    public ConnectionModel refreshResource(String folderId, String resourceId) {
        ConnectionModel connection;
        // Holding the notifier lock puts the DELETED and CHANGED entries into one listener batch.
        // Because the entry was just removed, the resource is always fetched again.
        synchronized (cacheUpdateNotifier) {
            removeResourceFromCache(resourceId);
            connection = ensureResourceContentIsCached(folderId, resourceId);
        }
        return connection;
    }

    public void ensureResourceContentsAreCached(SharedFolder activeFolder, ConnectionContext context) {
        if (activeFolder == null) return;
        // Ids that are not in cachedResources look up null, which the overload returns as null, so
        // only cached resources are filled in.
        activeFolder.getResourceIds().forEach(id -> {
            ensureResourceContentIsCached(cachedResources.get(id));
        });
    }

    public void removeResourceFromCache(String resourceId) {
        // An absent id queues DELETED with a null key.
        cacheUpdateNotifier.queueUpdate(cachedResources.remove(resourceId), CacheChangeType.DELETED);
    }

    public synchronized void cacheResourcesFromFolder(SharedFolderContents folder) {
        folder.resources.forEach(this::cacheResource);
    }

    public void cacheResource(ConnectionModel res) {
        // Replaces any earlier model with the same id; the queued change is keyed by the new
        // object.
        cachedResources.put(res.getId().toHexString(), res);
        cacheUpdateNotifier.queueUpdate(res, CacheChangeType.CHANGED);
    }

    public ConnectionModel getResource(String resourceId) {
        return cachedResources.get(resourceId);
    }

    /** The cached resource whose content (a shared connection, for example) has the id, or null. */
    public ConnectionModel findByContentId(UUID contentId) {
        // Iterating a synchronizedMap view requires the map's own lock. contentId must not be
        // null, because equals is called on it.
        synchronized (cachedResources) {
            return cachedResources.values().stream()
                    .filter(r -> contentId.equals(r.getMetadataContentId()))
                    .findFirst().orElse(null);
        }
    }

    public void addCacheUpdatedListener(CacheUpdateListener listener) {
        cacheUpdateNotifier.addCacheUpdatedListener(listener);
        // Whether a snapshot is sent depends on FolderCache being current, not on this cache. The
        // snapshot is delivered in the calling thread, with every resource as CHANGED.
        if (FolderCache.INSTANCE.isCacheCurrent()) {
            Map<Object, CacheChangeType> changes = new LinkedHashMap<>();
            for (ConnectionModel cachedResource : cachedResources.values()) {
                changes.put(cachedResource, CacheChangeType.CHANGED);
            }
            listener.cacheItemsUpdated(changes);
        }
    }

    public void removeCacheUpdatedListener(CacheUpdateListener listener) {
        cacheUpdateNotifier.removeCacheUpdatedListener(listener);
    }
}
