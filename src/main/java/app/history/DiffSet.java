package app.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.comparison.ComparisonConfig;
import app.diff.model.ComparisonContext;
import app.restore.key.DocumentKey;
import app.restore.key.KeySet;
import app.sync.model.ChangeType;
import app.utils.document.DiffType;

/**
 * Holds a set of document keys plus the comparison entries derived from them; entries go stale
 * until rebuildEntries is called after setRecords.
 */
public class DiffSet {
    private final ComparisonConfig store;
    private final List entries = new ArrayList();
    private List items = new LinkedList();
    private KeySet records = KeySet.create();
    private ChangeType callback;

    public DiffSet(ComparisonConfig store) {
        this.store = store;
    }

    public void setRecords(KeySet nodeGroup) {
        this.records = nodeGroup;
    }

    public KeySet getRecords() {
        return records;
    }

    public List getItems( ) {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public List sortedEntries() {
        // records.size() is only a capacity hint; the copy is taken from entries, so the stored
        // list is never reordered.
        ArrayList result = new ArrayList(records.size());
        result.addAll(entries);
        Collections.sort(result, new DiffKeyComparator(this));
        return result;
    }

    /**
     * Every key yields a DIFFERING context whose source and target are both getValue2 of the pair.
     */
    public void rebuildEntries() {
        entries.clear();
        for (DocumentKey keyPair : records) {
            ComparisonContext masterSlave = new ComparisonContext(
                    DiffType.DIFFERING,
                    this.store.getSourceConfig(),
                    this.store.getTargetConfig(),
                    keyPair.getValue(),
                    keyPair.getValue());
            this.entries.add(masterSlave);
        }
    }

    public boolean isEmpty() {
        // A null record set passed to setRecords counts as empty here, but rebuildEntries and
        // sortedEntries would fail on it.
        return records == null || records.isEmpty();
    }

    public void setCallback(ChangeType callback) {
        this.callback = callback;
    }

    public ChangeType getCallback() {
        return callback;
    }
}
