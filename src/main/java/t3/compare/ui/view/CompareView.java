package t3.compare.ui.view;

import app.utils.docsview.OperationLogger;
import app.utils.docsview.UiThreadExecutor;

/**
 * The view that shows two collections side by side; the documents-view controller reports copies
 * between the sides to it and asks it to compare again.
 */
public interface CompareView extends OperationLogger, UiThreadExecutor {

    /**
     * Re-reads both sides and compares them again.
     */
    void reloadComparison();
}
