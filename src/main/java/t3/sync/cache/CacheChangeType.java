/*
 * Kinds of change that a cache reports to its update listeners.
 */
package t3.sync.cache;

public enum CacheChangeType {
    CHANGED,
    DELETED,
}
