package t3.services.core;

import t3.sync.cache.ResourceCache;

/**
 * Shared connection resources: keeps the cache of shared resources current by handing the event
 * handler setup on to the resource cache.
 */
public enum ConnectionService {
    /**
     * Enum singleton: one instance, created when the class loads.
     */
    INSTANCE;

    public void setupEventHandler() {
        ResourceCache.INSTANCE.setupEventHandler();
    }
}
