package t3.utils.pylo.export;

import app.utils.document.Document2;

/**
 * An item of the queue between a background reader and its cursor: a document, or the marker
 * that ends the queue.
 */
final class QueuedDocument {

    final Document2 document;
    final boolean end;

    private QueuedDocument(Document2 document, boolean end) {
        this.document = document;
        this.end = end;
    }

    static QueuedDocument of(Document2 document) {
        // end is false here whatever the document, so readers test end, not null.
        return new QueuedDocument(document, false);
    }

    /**
     * The marker has no document; only end tells it apart.
     */
    static QueuedDocument endMarker() {
        return new QueuedDocument(null, true);
    }
}
