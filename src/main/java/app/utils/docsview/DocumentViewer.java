package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnViewer;

import app.utils.QueryResult;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;

/**
 * A view that shows the documents of a query and applies the results of the edits that the
 * documents-view controller runs for it. Calls come on the UI thread unless noted.
 */
public interface DocumentViewer extends OperationLogger, UiThreadExecutor {

    /**
     * Callbacks that arrive after the view was closed check this first and then do nothing, not
     * even taskCompleted.
     */
    boolean isDisposed();

    /**
     * The view's current query state; results of an older state are dropped.
     */
    boolean hasState(DocumentsViewState state);

    /**
     * The state set here is the one hasState is then asked about when results come back.
     */
    void setViewState(DocumentsViewState state);

    /**
     * Shows a page (or the single document) of a query result.
     */
    void showResult(QueryResult result, boolean complete);

    /**
     * Called once a task's outcome has been shown, on success and on failure alike.
     */
    void taskCompleted();

    void stopProgress();

    void updateStatus();

    void refresh();

    /**
     * Shows the given document again as stored in the view.
     */
    void refresh(DocumentField document);

    void refreshField(DocumentField field);

    /**
     * Shows a document re-read from the server in place of the one shown.
     */
    void replaceDocument(Document2 shown, Document2 reread);

    void updateField(DocumentField field);

    /**
     * Marks the field as edited without writing anything.
     */
    void markChanged(DocumentField field);

    /**
     * Puts the old value back into a field whose edit failed and reports why.
     */
    void revertField(DocumentField field, Object oldValue, Exception cause);

    void fieldChanged(DocumentField field, ChangeType change);

    void elementChanged(ArrayField array, ChangeType change);

    void showElement(DocumentField element);

    void reportError(String title, Exception cause);

    void reportMessage(String title, String message);

    void showMessage(String title, String message);

    void showError(String title, Throwable cause);

    void showError(String title, String message, Throwable cause);

    void showErrorDetails(String title, String message, Throwable cause);

    boolean isReadOnly();

    ColumnViewer getColumnViewer();

    void renameField(DocumentField field, String newName);
}
