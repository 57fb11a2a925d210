package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabActions;

/**
 * Closes every tab in the owner's folder that may close (Close All Tabs of the tab menu).
 */
class CloseAllTabsListener extends SelectionAdapter
{
    final TabListenerOwner owner;

    CloseAllTabsListener(final TabListenerOwner owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        TabActions.closeAllTabs(owner.tabFolder);
    }
}
