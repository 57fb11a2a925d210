/*
 * Refresh button of a SearchablePanel. It clears the results, reloads the items, then updates the
 * panel state.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshPanelListener extends SelectionAdapter {
    final SearchablePanel panel;

    RefreshPanelListener(SearchablePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Clearing first keeps stale results from mixing with the reloaded items. updateState runs
        // last so it sees the new items.
        this.panel.clearResults();
        this.panel.reloadItems();
        this.panel.updateState();
    }
}
