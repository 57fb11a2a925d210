package app.utils.docsview;

import t3.utils.mongo.tasks.ResultHandler;

/**
 * UI-side completion of copying documents to the clipboard.
 */
class ClipboardCopyCallback extends ResultHandler {

    final DocsViewControllerMongo owner;
    final DocumentViewer view;

    ClipboardCopyCallback(DocsViewControllerMongo owner, DocumentViewer view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        if (view.isDisposed()) {
            return;
        }
        if (hasError()) {
            view.showError("Copy Documents", getError());
        } else {
            view.showMessage("Copy Documents", progress + (progress == 1 ? " document" : " documents") + " copied to the clipboard.");
        }
    }
}
