/*
 * Selection handler for the tab menu's "Close Tabs to the Right" item: choosing it passes the tab
 * captured at construction to TabActions.closeRight.
 */
package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabActions;

class CloseRightListener extends SelectionAdapter {

    final ContentTabItem tab;

    final TabMenuListener owner;

    CloseRightListener(TabMenuListener owner, ContentTabItem tab) {
        this.owner = owner;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        TabActions.closeRight(tab);
    }

}
