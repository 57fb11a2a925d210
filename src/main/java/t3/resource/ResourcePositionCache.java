package t3.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers where resources stand in the explorer tree, by resource address; entries of removed
 * resources are dropped.
 */
public enum ResourcePositionCache {
    INSTANCE;

    private final Map<String, Integer> positions = new ConcurrentHashMap<>();

    /**
     * Forgets the position of the resource with the given address.
     */
    public void removeResourcePositionFromCache(String address) {
        if (address != null) {
            positions.remove(address);
        }
    }
}
