package app.utils.docsview;

import app.utils.document.DocumentField;

import t3.compare.ui.view.CompareView;
import t3.utils.mongo.tasks.ResultHandler;

/**
 * UI-side completion of copying one field between the sides of a comparison.
 */
class CopyFieldCallback extends ResultHandler {

    final DocsViewControllerMongo owner;
    final CompareView view;
    final boolean refresh;
    final DocumentField field;

    CopyFieldCallback(DocsViewControllerMongo owner, CompareView view, boolean refresh, DocumentField field) {
        this.owner = owner;
        this.view = view;
        this.refresh = refresh;
        this.field = field;
    }

    @Override
    public void run() {
        if (hasError()) {
            view.error("Copy field", getError());
            // After an error the comparison is not reloaded, so the views keep what they showed
            // before.
            return;
        }
        // Names the field by its path.
        view.info("Copy field", "Copied '" + field.getPath() + "'.");
        if (refresh) {
            view.reloadComparison();
        }
    }
}
