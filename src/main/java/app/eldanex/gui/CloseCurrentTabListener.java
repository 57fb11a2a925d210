/*
 * Closes the tab that the host's active tab holder reports as active. When no tab is active, the
 * selection does nothing.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ar.tabs.ContentTabItem;

class CloseCurrentTabListener extends SelectionAdapter {

    final ViewMenuBuilder host;

    CloseCurrentTabListener(ViewMenuBuilder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ContentTabItem tabItem = host.activeTab.get().getActiveTab();
        if (tabItem != null) {
            tabItem.close(false);
        }
    }
}
