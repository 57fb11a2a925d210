/*
 * Immutable record of a restore waiting to run: the cache that owns it, its sync context and a
 * timestamp.
 */
package app.history.ui;

import app.sync.SyncContext;

final class PendingRestore {
    final SyncContext source;
    final long timestamp;
    final ExpiringCollectionCache owner;

    public PendingRestore(ExpiringCollectionCache owner, SyncContext source, long timestamp) {
        this.owner = owner;
        this.source = source;
        this.timestamp = timestamp;
    }
}
