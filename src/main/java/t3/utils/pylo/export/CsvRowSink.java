/*
 * Passes each document parsed by the CSV importer into the cursor's bounded queue, blocking while
 * the queue is full.
 */
package t3.utils.pylo.export;

import app.utils.document.Document2;
import t3.utils.export.csv.DocumentHandler;

class CsvRowSink implements DocumentHandler {
    final ThreadedCsvCursor target;

    CsvRowSink(ThreadedCsvCursor cursor) {
        this.target = cursor;
    }

    @Override
    public void handle(Document2 doc) throws InterruptedException {
        target.queue.put(QueuedDocument.of(doc));
    }
}
