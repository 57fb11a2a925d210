/*
 * Selection handler for the tab menu's "Close Other Tabs" item: choosing it passes the tab
 * captured at construction to TabActions.closeOthers.
 */
package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabActions;

class CloseOtherListener extends SelectionAdapter {

    final ContentTabItem tab;

    final TabMenuListener owner;

    CloseOtherListener(TabMenuListener owner, ContentTabItem tab) {
        this.owner = owner;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        TabActions.closeOthers(tab);
    }

}
