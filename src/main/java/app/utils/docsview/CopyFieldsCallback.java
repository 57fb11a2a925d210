package app.utils.docsview;

import java.util.List;

import t3.compare.ui.view.CompareView;
import t3.utils.mongo.tasks.ResultHandler;

/**
 * UI-side completion of copying several fields between the sides of a comparison.
 */
class CopyFieldsCallback extends ResultHandler {

    final DocsViewControllerMongo owner;
    final CompareView view;
    final boolean refresh;
    final List fields;

    CopyFieldsCallback(DocsViewControllerMongo owner, CompareView view, boolean refresh, List fields) {
        this.owner = owner;
        this.view = view;
        this.refresh = refresh;
        this.fields = fields;
    }

    @Override
    public void run() {
        if (hasError()) {
            view.error("Copy field", getError());
            return;
        }
        // Reports how many fields were asked for, not how many values changed on the server.
        view.info("Copy field", "Copied " + fields.size() + " field(s).");
        if (refresh) {
            view.reloadComparison();
        }
    }
}
