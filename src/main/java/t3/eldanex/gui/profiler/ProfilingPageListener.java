package t3.eldanex.gui.profiler;

import app.utils.QueryResult;
import app.utils.docsview.DocumentViewer;
import app.utils.docsview.DocumentsViewState;
import t3.utils.mongo.paging.PageListener;

/**
 * Shows a page of profile entries read for a documents viewer, on the UI thread, unless the
 * viewer has moved on to another request meanwhile.
 */
class ProfilingPageListener implements PageListener {

    final ProfilingManager owner;
    final DocumentViewer viewer;
    final DocumentsViewState state;

    ProfilingPageListener(ProfilingManager owner, DocumentViewer viewer, DocumentsViewState state) {
        this.owner = owner;
        this.viewer = viewer;
        this.state = state;
    }

    @Override
    public void onSuccess(QueryResult result) {
        // Only a successful read marks the result complete; partial pages and failures pass false.
        show(result, true, null);
    }

    @Override
    public void onPartial(QueryResult result) {
        show(result, false, null);
    }

    @Override
    public void onFailure(QueryResult result, Throwable cause) {
        show(result, false, cause);
    }

    private void show(QueryResult result, boolean complete, Throwable cause) {
        viewer.asyncExecOnUiThread(() -> {
            // hasState drops the results of a request that the viewer has replaced, so a slow
            // earlier read cannot overwrite a newer one.
            if (viewer.isDisposed() || !viewer.hasState(state)) {
                return;
            }
            if (cause != null) {
                viewer.showError("Reading the profile failed", cause);
            } else {
                viewer.showResult(result, complete);
            }
            // The viewer's task ends after an error or a result alike, but not when the result is
            // dropped.
            viewer.taskCompleted();
        });
    }
}
