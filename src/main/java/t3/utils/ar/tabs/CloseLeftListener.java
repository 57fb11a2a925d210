package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Close Tabs to the Left" of the tab menu: closes the tabs before the tab that may close.
 */
class CloseLeftListener extends SelectionAdapter {

    final ContentTabItem tab;

    final TabMenuListener owner;

    CloseLeftListener(TabMenuListener owner, ContentTabItem tab) {
        this.owner = owner;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Tabs that cannot close are skipped; the others close one by one.
        for (ContentTabItem left : app.utils.TabActions.tabsToLeft(tab)) {
            if (app.utils.TabActions.canClose(left)) {
                left.close(false);
            }
        }
    }
}
