package t3.utils.compare;

/**
 * One document pair of a sync: its _id on each side (null where that side has none), and whether
 * the sync brought the two in line. {@code t3.utils.sync.CollectionSync} updates the ids and the
 * flag as it copies.
 */
public class SyncEntry {
    public Object sourceId;
    public Object targetId;
    public boolean synced;

    public SyncEntry(Object sourceId, Object targetId) {
        this.sourceId = sourceId;
        this.targetId = targetId;
    }
}
