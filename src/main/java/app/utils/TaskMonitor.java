package app.utils;

import app.utils.docsview.DocumentsViewState;

/**
 * Receives the outcome of a count started by the documents-view controller, on the UI thread.
 */
public interface TaskMonitor {

    /**
     * @param error null when the count succeeded
     */
    void countCompleted(DocumentsViewState state, long count, Throwable error);
}
