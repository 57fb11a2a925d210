package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.mongo.tasks.ResultHandler;

/**
 * UI-side completion of renaming a field in one document; a failed rename puts the old name back.
 */
class RenameFieldTask extends ResultHandler {

    final DocumentViewer view;
    final String title;
    final DocumentField field;
    final String oldName;
    final DocsViewControllerMongo owner;

    RenameFieldTask(DocsViewControllerMongo owner, DocumentViewer view, String title, DocumentField field, String oldName) {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.field = field;
        this.oldName = oldName;
    }

    @Override
    public void run() {
        // The rename may finish after the view was closed, and a disposed widget must not be
        // touched, so nothing happens then.
        if (view.isDisposed()) {
            return;
        }
        view.taskCompleted();
        if (hasError()) {
            // The tree already shows the new name, so a failed rename restores the old name and
            // redraws the row before the error is shown.
            field.rename(oldName);
            view.refreshField(field);
            view.showError(title, getError());
        } else {
            view.fieldChanged(field, ChangeType.FIELD_RENAMED);
        }
    }
}
