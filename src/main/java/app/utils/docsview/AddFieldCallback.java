package app.utils.docsview;

import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import t3.utils.mongo.tasks.ResultHandler;

/**
 * UI-side completion of adding a field to one document: the field joins its parent in the view.
 */
class AddFieldCallback extends ResultHandler {

    final DocumentViewer view;
    final String title;
    final ObjectField parent;
    final DocumentField newField;
    final DocsViewControllerMongo owner;

    AddFieldCallback(DocsViewControllerMongo owner, DocumentViewer view, String title, ObjectField parent, DocumentField newField) {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.parent = parent;
        this.newField = newField;
    }

    @Override
    public void run() {
        // The view may be closed before the task ends. Then nothing is touched, not even
        // taskCompleted.
        if (view.isDisposed()) {
            return;
        }
        view.taskCompleted();
        // On error the model is left alone, so the view keeps showing what the server holds.
        if (hasError()) {
            view.showError(title, getError());
        } else {
            // The field joins the model only after the server change succeeded, and the view is
            // then told about that one field.
            parent.addField(newField);
            view.fieldChanged(newField, ChangeType.KEY_ADDED);
        }
    }
}
