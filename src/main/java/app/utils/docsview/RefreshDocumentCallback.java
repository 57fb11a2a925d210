package app.utils.docsview;

import java.util.List;

import app.utils.QueryResult;
import app.utils.document.Document2;
import t3.utils.mongo.paging.PageListener;

/**
 * Puts a document re-read from the server in place of the one shown, on the UI thread.
 */
class RefreshDocumentCallback implements PageListener {

    final DocsViewControllerMongo owner;
    final DocumentViewer view;
    final DocumentsViewState state;
    final Object id;
    final Document2 shown;

    RefreshDocumentCallback(DocsViewControllerMongo owner, DocumentViewer view, DocumentsViewState state, Object id, Document2 shown) {
        this.owner = owner;
        this.view = view;
        this.state = state;
        this.id = id;
        this.shown = shown;
    }

    @Override
    public void onSuccess(QueryResult result) {
        // The list is taken on the calling thread; the lambda holds only the list.
        List documents = result.getDocumentList();
        view.asyncExecOnUiThread(() -> {
            if (view.isDisposed()) {
                return;
            }
            // No document came back for the _id, so the shown one stays and the user is told.
            if (documents.isEmpty()) {
                view.showMessage("Refresh document", "The document with _id " + id + " no longer exists.");
            } else {
                view.replaceDocument(shown, (Document2) documents.get(0));
            }
            view.taskCompleted();
        });
    }

    @Override
    public void onPartial(QueryResult result) {
        // A partial result is treated as final; its first document replaces the shown one.
        onSuccess(result);
    }

    @Override
    public void onFailure(QueryResult result, Throwable cause) {
        view.asyncExecOnUiThread(() -> {
            // As on success, a closed view gets neither the error nor taskCompleted.
            if (!view.isDisposed()) {
                view.showError("Failed to retrieve document", cause);
                view.taskCompleted();
            }
        });
    }
}
