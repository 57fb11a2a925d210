/*
 * Reads the query results of a PageRequestExport, converting each Mongo Document to a Document2
 * with _id moved to the front and named by its 1-based position. hasNext starts the owner first,
 * which runs the query once when flushOnStart is set. Each failure is rethrown as a SyncException
 * chosen by wrapError.
 */
package t3.utils.pylo.export;

import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;

import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;
import app.utils.ValueFormatter;
import t3.utils.docexport.SyncException;

class DbCursor implements ResultCursor {
    private final AtomicLong count;
    private final ValueFormatter converter;
    final PageRequestExport owner;

    DbCursor(PageRequestExport owner) {
        this.owner = owner;
        this.count = new AtomicLong(0);
        this.converter = new ValueFormatter();
    }

    @Override
    public boolean hasNext() {
        try {
            // start returns at once after its first call, so calling it on every hasNext is cheap;
            // next does not call it, so hasNext must come first.
            this.owner.start();
            return this.owner.cursor.hasNext();
        } catch (Exception e) {
            throw wrapError(e);
        }
    }

    @Override
    public Document2 next() {
        try {
            Document cur = this.owner.cursor.nextDocument();
            count.incrementAndGet();

            Document2 document = DocumentConverter.toStrictObject(cur);
            document.moveToFront("_id");

            String nameSuffix = "";
            if (document.containsField("_id")) {
                nameSuffix = " {_id : " + converter.format(document.getId()) + "}";
            }

            // For example, the third document gets "(3)" followed by " {_id : " and its formatted
            // _id and "}", or just "(3)" when it has no _id.
            document.setName("(" + count.get() + ")" + nameSuffix);

            return document;
        } catch (Exception e) {
            throw wrapError(e);
        }
    }

    @Override
    public long position() {
        return count.get();
    }

    /**
     * MongoSocketException is a subclass of MongoException, so it has to be tested first to get
     * its own message.
     */
    private SyncException wrapError(Exception e) {
        if (e instanceof MongoSocketException) {
            return new SyncException("Connection error!", e);
        } else if (e instanceof MongoException) {
            return new SyncException("Database error!", e);
        } else if (e instanceof IllegalStateException) {
            Logger.error(e, "Unexpected error: " + e);
            return new SyncException("Connection was closed!", e);
        } else {
            Logger.error(e, "Unexpected error: " + e);
            return new SyncException("An error occurred while retrieving documents!", e);
        }
    }

}
