package t3.utils.pylo.export;

import java.util.Iterator;

import app.utils.document.Document2;

/**
 * Reads the documents of a {@link ListExport} in list order; position is the number read so far.
 */
class ListCursor implements ResultCursor {
    final ListExport owner;
    private final Iterator iterator;
    private long count = 0;

    ListCursor(ListExport owner, Iterator iterator) {
        this.owner = owner;
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Document2 next() {
        // Items must be Document2; any other throws before the count moves.
        Document2 document = (Document2) iterator.next();
        count++;
        return document;
    }

    @Override
    public long position() {
        return count;
    }
}
