package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the last page of a live collection view's results.
 */
class LastPageListener extends SelectionAdapter {

    final LiveCollectionView view;

    LastPageListener(LiveCollectionView view) {
        this.view = view;
    }

    /**
     * With the total known, the page that holds the last document; otherwise start -1, which
     * makes the query count the documents and skip to the last page.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        long total = view.getTotalCount();
        if (total > 0) {
            int size = view.pageSize;
            // Rounds down to a page boundary: total 45 with size 20 gives (44 / 20) * 20 = 40.
            view.moveToRange((int) ((total - 1) / size * size), size);
        } else {
            // Reached when the total is zero or unknown.
            view.loadPage(view.pageSize, -1);
        }
    }
}
