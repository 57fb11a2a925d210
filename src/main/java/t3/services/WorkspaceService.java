package t3.services;

import t3.sync.cache.FolderCache;

/**
 * The shared folders of the user's workspace: keeps the folder cache current by handing the event
 * handler setup on to it.
 */
public enum WorkspaceService {
    /**
     * Enum singleton: one instance, created when the class loads.
     */
    INSTANCE;

    public void setupEventHandler() {
        FolderCache.INSTANCE.setupEventHandler();
    }
}
