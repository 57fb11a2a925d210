/*
 * On the first hasNext or next, starts a thread that runs the importer, which puts each document
 * into a ten-slot queue through CsvRowSink and then an end marker. hasNext takes one item into
 * current and keeps it until next clears it, so repeated hasNext calls consume nothing. Errors
 * from the reader are kept in the volatile error field and rethrown on the reading side as
 * SyncException.
 */
package t3.utils.pylo.export;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import app.utils.NamedThread;
import app.utils.document.Document2;
import t3.utils.export.csv.DocumentHandler;
import t3.utils.docexport.SyncException;

class ThreadedCsvCursor implements ResultCursor {
    final BlockingQueue queue;
    private QueuedDocument current;
    private boolean started;
    private volatile Exception error;
    private AtomicLong count;
    private final DocumentHandler handler;
    final CsvExport owner;

    ThreadedCsvCursor(CsvExport owner) {
        this.current = null;
        this.started = false;
        this.error = null;
        this.count = new AtomicLong(0);
        this.handler = new CsvRowSink(this);
        this.owner = owner;
        // The small capacity bounds memory: the reader thread blocks whenever the consumer falls
        // ten documents behind.
        this.queue = new ArrayBlockingQueue(10);
    }

    // reads the CSV on a background thread, queueing each document and then an end marker
    private void startReader() {
        this.started = true;
        this.owner.thread = new NamedThread(() -> {
            try {
                this.owner.importer.init();
                this.owner.importer.importDocuments(this.handler);
            } catch (Exception e) {
                this.error = e;
            }
            // The end marker is queued even after an import failure, so a waiting take in hasNext
            // still returns and the error gets thrown.
            try {
                this.queue.put(QueuedDocument.endMarker());
            } catch (InterruptedException e) {
                this.error = e;
            }
        }, CsvExport.class.getSimpleName() + " - call DocumentReaderFromCsv.processAllRecords");
        this.owner.thread.start();
    }

    @Override
    public boolean hasNext() {
        if (!this.started) {
            startReader();
        }
        if (this.current == null) {
            try {
                this.current = (QueuedDocument) this.queue.take();
            } catch (InterruptedException e) {
                this.error = e;
            }
        }
        if (this.error != null) {
            throw new SyncException(this.error);
        }
        // False at the end marker or when limit has reached 0. With limit 2, two next calls take
        // it to 1 and then 0, and the third hasNext returns false even if rows remain.
        return !this.current.end && this.owner.limit != 0;

    }

    @Override
    public Document2 next() {
        if (!started) {
            startReader();
        }
        // Relies on hasNext having filled current.
        Document2 doc = this.current.document;
        this.current = null;
        if (this.error != null) {
            throw new SyncException(this.error);
        }
        this.count.incrementAndGet();
        this.owner.limit--;
        return doc;
    }

    @Override
    public long position() {
        // Progress comes from the importer's own position, not from the number of documents
        // returned.
        return this.owner.importer.getPosition();
    }

}
