package app.history;

import java.util.ArrayList;
import java.util.List;

import app.restore.key.KeySet;
import app.sync.model.ChangeType;

/**
 * Null-object DiffSet: reports itself empty, ignores every setter and hands out fresh empty
 * collections, so callers never need a null check.
 */
public class EmptyDiffSet extends DiffSet {
    public EmptyDiffSet() {
        // No config is kept; rebuildEntries is a no-op here, so the null store is never read.
        super(null);
    }

    @Override
    public void setRecords(KeySet nodeGroup) {
    }

    @Override
    public KeySet getRecords() {
        return KeySet.create();
    }

    @Override
    public List getItems() {
        return new ArrayList<>();
    }

    @Override
    public void setItems(List items) {
    }

    @Override
    public List sortedEntries() {
        return new ArrayList();
    }

    @Override
    public void rebuildEntries() {
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void setCallback(ChangeType callback) {
    }

    @Override
    public ChangeType getCallback() {
        return null;
    }
}
