package app.utils.docsview;


import t3.utils.mongo.tasks.ResultHandler;

/**
 * UI-side completion of converting the values of a field to a new type in many documents.
 */
class ConversionCallback extends ResultHandler {

    final DocumentViewer view;
    final String title;
    final String path;
    final DocsViewControllerMongo owner;

    ConversionCallback(DocsViewControllerMongo owner, DocumentViewer view, String title, String path) {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.path = path;
    }

    @Override
    public void run() {
        // The view may have closed while the conversion ran. Its widgets cannot be used then, so
        // nothing is reported.
        if (view.isDisposed()) {
            return;
        }
        view.taskCompleted();
        if (hasError()) {
            view.showError(title, getError());
        } else {
            // The singular is used only for exactly one document.
            view.showMessage(title, "Converted '" + path + "' in " + progress + (progress == 1 ? " document." : " documents."));
        }
        // Reloads the view so the converted values show.
        view.refresh();
    }
}
