/*
 * Passes each selection event on to the page's onRefresh.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshItemListener extends SelectionAdapter {
    final CollectionHistoryTab page;

    RefreshItemListener(CollectionHistoryTab page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.onRefresh();
    }
}
