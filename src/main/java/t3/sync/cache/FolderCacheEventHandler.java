/*
 * Applies server notifications to FolderCache. A resync empties the cache and reloads it at once.
 * A purge drops every folder without marking the cache outdated. Folder events refetch or remove
 * the named folder.
 */
package t3.sync.cache;

import java.util.HashSet;

import app.elderex.FolderNotification;
import app.elderex.NotificationVisitor;
import t3.sync.elderex.PurgeNotification;
import t3.sync.elderex.ResyncNotification;

class FolderCacheEventHandler implements NotificationVisitor {
    final FolderCache folderCache;

    FolderCacheEventHandler(FolderCache folderCache) {
        this.folderCache = folderCache;
    }

    @Override
    public void visitNotification(ResyncNotification notification) {
        folderCache.setCacheOutdated();
        folderCache.getSharedFolders();
    }

    @Override
    public void visitNotification(PurgeNotification notification) {
        // Iterates over a copy of the ids because each removal changes the map.
        new HashSet<>(folderCache.cachedFolders.keySet()).forEach(folderId -> {
            folderCache.removeFolderFromCache(folderId);
        });
    }

    @Override
    public void visitFolderNotification(FolderNotification notification) {
        switch (notification.getEventType()) {
        case NEW, CHANGED -> folderCache.refreshFolder(notification.getFolderId());
        case DELETED -> folderCache.removeFolderFromCache(notification.getFolderId());
        }
    }
}
