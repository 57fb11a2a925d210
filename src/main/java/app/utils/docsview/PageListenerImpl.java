package app.utils.docsview;

import app.utils.QueryResult;
import t3.utils.mongo.paging.PageListener;

/**
 * Shows a page read for a documents view, on the UI thread, unless the view has moved on to another
 * request meanwhile.
 */
class PageListenerImpl implements PageListener {

    final DocsViewControllerMongo owner;
    final DocumentViewer view;
    final DocumentsViewState state;
    final boolean local;

    PageListenerImpl(DocsViewControllerMongo owner, DocumentViewer view, DocumentsViewState state, boolean local) {
        this.owner = owner;
        this.view = view;
        this.state = state;
        this.local = local;
    }

    @Override
    public void onSuccess(QueryResult result) {
        show(result, true, null);
    }

    @Override
    public void onPartial(QueryResult result) {
        // Partial pages are shown with complete false.
        show(result, false, null);
    }

    @Override
    public void onFailure(QueryResult result, Throwable cause) {
        // A failure shows the error, not the documents read before it.
        show(result, false, cause);
    }

    private void show(QueryResult result, boolean complete, Throwable cause) {
        view.asyncExecOnUiThread(() -> {
            // Checked on the UI thread: a closed view, or one that has moved on to another
            // request, drops this result.
            if (view.isDisposed() || !view.hasState(state)) {
                return;
            }
            if (cause != null) {
                view.showError("Query failed", cause);
            } else {
                view.showResult(result, complete);
            }
            // Runs on errors too, so the view's progress ends either way.
            view.taskCompleted();
        });
    }
}
