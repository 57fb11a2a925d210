package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ar.tabs.ContentTabItem;

/**
 * Closes the current tab of the active tab host, if it has one.
 */
class CloseCurrentTabListener extends SelectionAdapter {

    final TabHost host;

    CloseCurrentTabListener(TabHost host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ContentTabItem tabItem = host.activeTab.get().getCurrentTab();
        if (tabItem != null) {
            // Passes false to close, leaving the tab's own close handling in place.
            tabItem.close(false);
        }
    }
}
