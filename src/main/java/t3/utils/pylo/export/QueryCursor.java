/*
 * Reads a QueryHandle's already fetched documents list first and then its Mongo cursor, if there
 * is one, converting each later Document to a Document2. position counts documents returned by
 * next. The list iterator is taken at construction.
 */
package t3.utils.pylo.export;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;

import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;

class QueryCursor implements ResultCursor {
    private final AtomicLong count;
    private final Iterator iterator;
    final QueryHandle query;

    QueryCursor(QueryHandle query) {
        this.query = query;
        this.count = new AtomicLong(0);
        this.iterator = this.query.documents.iterator();
    }

    @Override
    public boolean hasNext() {
        // A null cursor means only the list is read.
        return iterator.hasNext() || (this.query.cursor != null && this.query.cursor.hasNext());
    }

    @Override
    public Document2 next() {
        Document2 child;
        if (iterator.hasNext()) {
            child = (Document2) iterator.next();
        } else {
            Document d = (Document) this.query.cursor.next();
            child = DocumentConverter.toStrictObject(d);
        }
        count.incrementAndGet();
        return child;
    }

    @Override
    public long position() {
        return count.get();
    }
}
