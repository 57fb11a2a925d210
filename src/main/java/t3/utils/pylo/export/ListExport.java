/*
 * Serves an in-memory list as a QueryResultSet. Each openCursor builds a ListCursor over a new
 * iterator, so every cursor starts at the first item; size is the list size and close does
 * nothing.
 */
package t3.utils.pylo.export;

import java.util.Iterator;
import java.util.List;

public final class ListExport implements QueryResultSet {
    private final List items;
    private String displayName = "Selected documents";

    public ListExport(List items) {
        this.items = items;
    }

    public ListExport(List items, String displayName) {
        this.items = items;
        this.displayName = displayName;
    }

    @Override
    public ResultCursor openCursor() {
        final Iterator iterator = this.items.iterator();
        return new ListCursor(this, iterator);
    }

    @Override
    public long size() {
        return this.items.size();
    }

    @Override
    public void close() {
    }

    @Override
    public String getDisplayString() {
        return this.displayName;
    }
}
