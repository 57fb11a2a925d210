package app.utils.docsview;

import java.util.List;

import t3.compare.ui.view.CompareView;
import t3.utils.as.EndpointRole;
import t3.utils.mongo.importing.ImportTask;
import t3.utils.mongo.tasks.ResultHandler;

/**
 * UI-side completion of copying documents between the sides of a comparison: reports what was
 * copied and compares again when asked to.
 */
class CopyDocumentsCallback extends ResultHandler {

    final DocsViewControllerMongo owner;
    final CompareView view;
    final DocumentsViewState state;
    final ImportTask task;
    final List sourceItems;
    final EndpointRole role;
    final List targetItems;
    final boolean refreshTarget;
    final boolean refreshSource;

    CopyDocumentsCallback(DocsViewControllerMongo owner, CompareView view, DocumentsViewState state, ImportTask task,
                          List sourceItems, EndpointRole role, List targetItems, boolean refreshTarget, boolean refreshSource) {
        this.owner = owner;
        this.view = view;
        this.state = state;
        this.task = task;
        this.sourceItems = sourceItems;
        this.role = role;
        this.targetItems = targetItems;
        this.refreshTarget = refreshTarget;
        this.refreshSource = refreshSource;
    }

    @Override
    public void run() {
        // A result that arrives after the view has moved to another session is dropped, so it
        // cannot report into the wrong comparison.
        if (!view.isCurrentSession(state)) {
            return;
        }
        // A TARGET role reports the copy as going to the source; any other role reports it as
        // going to the target.
        String side = role == EndpointRole.TARGET ? "source" : "target";
        if (hasError()) {
            view.error("Copy documents", getError());
        } else {
            String message = task.getCopiedCount() + " document(s) copied to the " + side;
            // Skipped documents are mentioned only when there are some, e.g. "3 document(s) copied
            // to the target, 2 already there and left unchanged."
            if (task.getSkippedCount() > 0) {
                message += ", " + task.getSkippedCount() + " already there and left unchanged";
            }
            view.info("Copy documents", message + ".");
        }
        // Reloads even after an error, whenever either side asked for a refresh.
        if (refreshTarget || refreshSource) {
            view.reloadComparison();
        }
    }
}
