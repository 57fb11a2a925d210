package app.utils.docsview;

import app.utils.document.ArrayField;
import t3.utils.mongo.tasks.ResultHandler;

/**
 * UI-side completion of removing the first or last element of an array.
 */
class ArrayPopTask extends ResultHandler {

    final DocumentViewer view;
    final String title;
    final boolean first;
    final ArrayField array;
    final DocsViewControllerMongo owner;

    ArrayPopTask(DocsViewControllerMongo owner, DocumentViewer view, String title, boolean first, ArrayField array) {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.first = first;
        this.array = array;
    }

    @Override
    public void run() {
        // The view may have been closed before this completion ran; then there is nothing to
        // update.
        if (view.isDisposed()) {
            return;
        }
        if (hasError()) {
            view.showError(title, getError());
        } else if (array.size() > 0) {
            array.removeElement(first ? 0 : array.size() - 1);
            // Reindexing comes after the removal and before the view is told, so the view sees the
            // array as it now is.
            array.reindex();
            view.elementChanged(array, ChangeType.ELEMENT_REMOVED);
        }
        // The status is updated in every case, after an error too.
        view.updateStatus();
    }
}
