package app.utils;

/**
 * A background task that reads documents for a view: it passes itself to the view
 * ({@link app.utils.docsview.DocumentsViewListener#fetchDocuments}) so that the read is tied to
 * the task that asked for it.
 */
public interface DocumentsFetchTask extends Runnable {
}
