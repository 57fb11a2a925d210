/*
 * Runs the history tab's onRefresh when the context menu's Refresh item is chosen, reaching the
 * tab through the menu that owns this listener.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshMenuListener extends SelectionAdapter {

    final HistoryContextMenu owner;

    RefreshMenuListener(HistoryContextMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.panel.onRefresh();
    }
}
