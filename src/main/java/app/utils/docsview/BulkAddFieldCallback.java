package app.utils.docsview;


import t3.utils.mongo.tasks.ResultHandler;

/**
 * UI-side completion of adding a field to many documents; the count is reported and the view reloaded.
 */
class BulkAddFieldCallback extends ResultHandler {

    final DocumentViewer view;
    final String title;
    final String path;
    final DocsViewControllerMongo owner;

    BulkAddFieldCallback(DocsViewControllerMongo owner, DocumentViewer view, String title, String path) {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.path = path;
    }

    @Override
    public void run() {
        // Stop if the view was closed while the task ran.
        if (view.isDisposed()) {
            return;
        }
        // Done before the error check so failures also end the task.
        view.taskCompleted();
        if (hasError()) {
            view.showError(title, getError());
            return;
        }
        // Count 1 reads "document.", any other (0 too) "documents.".
        view.showMessage(title, "Added '" + path + "' to " + progress + (progress == 1 ? " document." : " documents."));
        view.refresh();
    }
}
