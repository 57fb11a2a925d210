/*
 * Passes a selection on its widget to the history tab's onEmptyHistory handler and keeps no state
 * of its own.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmptyHistoryListener extends SelectionAdapter {

    final CollectionHistoryTab panel;

    EmptyHistoryListener(CollectionHistoryTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.onEmptyHistory();
    }
}
