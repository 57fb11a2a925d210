/*
 * Keeps the shared folders in memory as a singleton, indexed both by hex id and by a name-based
 * UUID derived from the id's bytes. When marked outdated, the cache empties itself and reloads
 * every folder from the remote API on the next read, but only if team sharing is enabled.
 * FolderCacheEventHandler refetches or drops single folders. Each insertion or removal is queued
 * on the cache's own notifier, and folder contents are also passed on to ResourceCache.
 */
package t3.sync.cache;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

import t3.sync.SharedFolder;
import t3.sync.SharedFolderContents;
import app.elderex.EventBus;
import app.elderex.NotificationVisitor;
import app.elderex.EldeRexApi;
import app.utils.FeatureFlags;

public enum FolderCache {
    INSTANCE;

    final Map<String, SharedFolder> cachedFolders = new LinkedHashMap<>();
    private final Map<UUID, String> folderUUIDs = new LinkedHashMap<>();
    private boolean cacheIsCurrent = true;
    private final CacheUpdateNotifier cacheUpdateNotifier = new CacheUpdateNotifier();

    public void setupEventHandler() {
        cacheUpdateNotifier.start();
        EventBus.INSTANCE.addEventHandler(createNotificationHandler());
    }

    private NotificationVisitor createNotificationHandler() {
        return new FolderCacheEventHandler(this);
    }

    public boolean isCacheCurrent() {
        return cacheIsCurrent;
    }

    public void setCacheOutdated() {
        this.cacheIsCurrent = false;

        // Holding the notifier lock stops the notify task from taking a snapshot midway, so
        // listeners receive all the removals in one batch.
        synchronized (cacheUpdateNotifier) {
            Set<String> cachedFolders = new HashSet<>(this.cachedFolders.keySet());
            cachedFolders.forEach(this::removeFolderFromCache);
        }
    }

    final void refreshFolder(String folderId) {
        // Under the notifier lock, the DELETED entry for the old object and the CHANGED entry for
        // the refetched one reach listeners in the same batch. The notify task waits while the
        // remote fetch runs.
        synchronized (cacheUpdateNotifier) {
            removeFolderFromCache(folderId);
            fetchFolder(folderId);
        }
    }

    final void removeFolderFromCache(String folderId) {
        // The UUID is built the same way as in putFolderIntoCache, so the keys match. A folder
        // that is not cached queues DELETED with a null key.
        folderUUIDs.remove(UUID.nameUUIDFromBytes(new ObjectId(folderId).toByteArray()));
        cacheUpdateNotifier.queueUpdate(cachedFolders.remove(folderId), CacheChangeType.DELETED);
    }

    public SharedFolder getSharedFolder(UUID folderUuid) {
        // The UUID is resolved before any reload that the string overload performs. After
        // setCacheOutdated the map is empty, so this returns null.
        return getSharedFolder(folderUUIDs.get(folderUuid));
    }

    public SharedFolder getSharedFolder(String folderId) {
        if (!cacheIsCurrent)
            getSharedFolders();
        return this.cachedFolders.get(folderId);
    }

    private SharedFolder fetchFolder(String folderId) {
        SharedFolderContents folder = EldeRexApi.getFolder(folderId);
        if (folder == null)
            return null;
        putFolderIntoCache(folder);
        return folder.sharedFolder;
    }

    public List<SharedFolder> getSharedFolders() {
        // With the flag off, a stale cache stays stale and the method returns whatever remains,
        // which is empty after setCacheOutdated.
        if (!cacheIsCurrent && FeatureFlags.TEAM_SHARING.isEnabled()) {
            cachedFolders.clear();
            folderUUIDs.clear();
            EldeRexApi.getSharedFolders().forEach(this::putFolderIntoCache);
            cacheIsCurrent = true;
        }
        return cachedFolders.values().stream().sorted(Comparator.comparing(SharedFolder::getId)).collect(Collectors.toList());
    }

    private void putFolderIntoCache(SharedFolderContents folder) {
        if (folder.sharedFolder == null)
            return;
        var id = folder.sharedFolder.getId();
        folderUUIDs.put(UUID.nameUUIDFromBytes(id.toByteArray()), id.toHexString());
        cachedFolders.put(id.toHexString(), folder.sharedFolder);
        ResourceCache.INSTANCE.cacheResourcesFromFolder(folder);
        cacheUpdateNotifier.queueUpdate(folder.sharedFolder, CacheChangeType.CHANGED);
    }

    public void addCacheUpdatedListener(CacheUpdateListener listener) {
        cacheUpdateNotifier.addCacheUpdatedListener(listener);
        // A listener added while the cache is current first receives every folder as CHANGED, in
        // the calling thread. Otherwise it waits for the changes queued by the next reload.
        if (cacheIsCurrent) {
            Map<Object, CacheChangeType> changes = new LinkedHashMap<>();
            for (SharedFolder sharedFolder : getSharedFolders()) {
                changes.put(sharedFolder, CacheChangeType.CHANGED);
            }
            listener.cacheItemsUpdated(changes);
        }
    }

    public void removeCacheUpdatedListener(CacheUpdateListener listener) {
        cacheUpdateNotifier.removeCacheUpdatedListener(listener);
    }

}
