/*
 * Selection handler for the tab menu's Undock item; it asks the menu's container to detach the
 * captured tab, with null as the second argument.
 */
package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UndockListener extends SelectionAdapter {

    final ContentTabItem tab;

    final TabMenuListener owner;

    UndockListener(TabMenuListener owner, ContentTabItem tab) {
        this.owner = owner;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.container.detachTab(tab, null);
    }

}
