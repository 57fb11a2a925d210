/*
 * Adapts a RecordIterator to ResultCursor without converting or renaming documents; position is
 * the number of documents returned by next so far.
 */
package t3.utils.pylo.export;

import java.util.concurrent.atomic.AtomicLong;

import app.utils.document.Document2;

class IteratorCursorAdapter implements ResultCursor {
    private final AtomicLong count;
    final RecordIterator source;

    IteratorCursorAdapter(RecordIterator iter) {
        this.source = iter;
        this.count = new AtomicLong(0);
    }

    @Override
    public boolean hasNext() {
        return source.iterator.hasNext();
    }

    @Override
    public Document2 next() {

        Document2 out = source.iterator.nextDocument();
        count.incrementAndGet();
        return out;
    }

    @Override
    public long position() {
        return count.get();
    }
}
