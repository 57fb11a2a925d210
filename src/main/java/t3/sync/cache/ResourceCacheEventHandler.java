/*
 * Applies server notifications to ResourceCache. A purge drops every resource, and a folder
 * deletion drops the resources belonging to that folder. Lock notifications update the lock list
 * of the folder held by FolderCache, then fetch, refresh or drop the resource.
 */
package t3.sync.cache;

import java.util.HashSet;
import java.util.Map;

import t3.sync.SharedFolder;
import app.elderex.FolderNotification;
import app.elderex.LockedResourceNotification;
import app.elderex.NotificationEventType;
import app.elderex.NotificationVisitor;
import t3.sync.elderex.PurgeNotification;

class ResourceCacheEventHandler implements NotificationVisitor {
    final ResourceCache resourceCache;

    ResourceCacheEventHandler(ResourceCache resourceCache) {
        this.resourceCache = resourceCache;
    }


    @Override
    public void visitNotification(PurgeNotification notification) {
        new HashSet<>(resourceCache.cachedResources.keySet()).forEach(resourceId -> {
            resourceCache.removeResourceFromCache(resourceId);
        });
    }

    @Override
    public void visitFolderNotification(FolderNotification e) {
        if (e.getEventType() == NotificationEventType.DELETED) {
            synchronized (this) {
                // The matching keys are collected into a list first, so the removals do not modify
                // the map while it is being streamed.
                var resources = resourceCache.cachedResources.entrySet().stream().filter(entry -> e.getFolderId().equals(entry.getValue().getFolderId())).map(Map.Entry::getKey).toList();
                for (String resourceId : resources) {
                    resourceCache.removeResourceFromCache(resourceId);
                }
            }
        }
    }

    @Override
    public void visitLockedResourceNotification(LockedResourceNotification e) {
        // This call can trigger a full folder reload when FolderCache is outdated. Notifications
        // for folders that are not cached are ignored.
        SharedFolder activeFolder = FolderCache.INSTANCE.getSharedFolder(e.getFolderId());
        if (activeFolder == null) return;
        if (e.getEventType() == NotificationEventType.NEW) {
            activeFolder.updateLocks(locks -> {
                // The check keeps a resource id from appearing twice in the lock list.
                if (!locks.contains(e.getResourceId())) {
                    locks.add(e.getResourceId());
                }
            });
            // The resource is fetched only when it is not cached at all; a cached entry without
            // content is left as it is.
            if (resourceCache.getResource(e.getResourceId()) == null) {
                resourceCache.ensureResourceContentIsCached(e.getFolderId(), e.getResourceId());
            }
        } else if (e.getEventType() == NotificationEventType.CHANGED) {
            resourceCache.refreshResource(e.getFolderId(), e.getResourceId());
        } else if (e.getEventType() == NotificationEventType.DELETED) {
            activeFolder.updateLocks(locks -> locks.remove(e.getResourceId()));
            resourceCache.removeResourceFromCache(e.getResourceId());
        }
    }
}
