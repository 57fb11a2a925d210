package app.utils.docsview;

import app.utils.DocumentsFetchTask;

/**
 * A view that a documents loading task reads its documents through, and that the documents-view
 * controller shows them in.
 */
public interface DocumentsViewListener extends DocumentViewer {

    /**
     * Reads the documents of the view's source for the calling task; with totalNeeded the total
     * count is read too.
     */
    DocumentsViewState fetchDocuments(boolean totalNeeded, DocumentsFetchTask caller);
}
