package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.mongo.tasks.ResultHandler;

/**
 * UI-side completion of editing a value: one document shows the new value, several are reported and reloaded.
 */
class EditValueCallback extends ResultHandler {

    final DocumentViewer view;
    final String title;
    final boolean multi;
    final String path;
    final DocumentField field;
    final DocsViewControllerMongo owner;

    EditValueCallback(DocsViewControllerMongo owner, DocumentViewer view, String title, boolean multi, String path, DocumentField field) {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.multi = multi;
        this.path = path;
        this.field = field;
    }

    @Override
    public void run() {
        // A closed view takes no updates at all.
        if (view.isDisposed()) {
            return;
        }
        view.taskCompleted();
        if (hasError()) {
            view.showError(title, getError());
            // After a failed edit the whole view is reloaded from the server.
            view.refresh();
        } else if (multi) {
            // progress holds the number of documents changed; 1 gives "in 1 document.", any other
            // count the plural.
            view.showMessage(title, "Updated '" + path + "' in " + progress + (progress == 1 ? " document." : " documents."));
            view.refresh();
        } else {
            // A single edit updates just this field instead of reloading.
            view.fieldChanged(field, ChangeType.VALUE_EDITED);
        }
    }
}
