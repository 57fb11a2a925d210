package app.history;

import app.sync.model.ActionRecord;

/**
 * One action row queued for purging, together with the collection table and summary key needed to
 * delete it everywhere.
 */
class PurgeCandidate {
    String tableName;
    String recordKey;
    ActionRecord entry;

    public PurgeCandidate(String tableName, String recordKey, ActionRecord entry) {
        this.tableName = tableName;
        this.recordKey = recordKey;
        this.entry = entry;
    }
}
