package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.mongo.tasks.ResultHandler;

/**
 * UI-side completion of adding a value at a new path; the view is reloaded to show it.
 */
class AddValueCallback extends ResultHandler {

    final DocumentViewer view;
    final String title;
    final boolean multi;
    final String path;
    final DocumentField field;
    final DocsViewControllerMongo owner;

    AddValueCallback(DocsViewControllerMongo owner, DocumentViewer view, String title, boolean multi, String path, DocumentField field) {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.multi = multi;
        this.path = path;
        this.field = field;
    }

    @Override
    public void run() {
        // The view may be closed before the task ends, and then nothing is touched.
        if (view.isDisposed()) {
            return;
        }
        view.taskCompleted();
        if (hasError()) {
            view.showError(title, getError());
            return;
        }
        if (multi) {
            // progress counts the documents changed. For example, 3 gives "Set 'a.b' in 3
            // documents." and 1 gives "1 document."
            view.showMessage(title, "Set '" + path + "' in " + progress + (progress == 1 ? " document." : " documents."));
        }
        // The whole view is reloaded rather than adding the field locally, both for one document
        // and for many.
        view.refresh();
    }
}
