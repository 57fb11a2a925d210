package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabActions;

/**
 * Closes a tab when selected
 */
class TabCloseListener2 extends SelectionAdapter {

    /**
     * The manager that owns this tab close listener
     */
    final TabOwner owner;

    /**
     * The tab that should be closed
     */
    final ContentTabItem tab;

    /**
     * Constructor - create a new tab close listener2
     *
     * @param owner - the manager that owns this tab close listener2
     * @param tab - the tab that should be closed
     */
    TabCloseListener2(TabOwner owner, ContentTabItem tab) {
        this.owner = owner;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The close is handed to TabActions; the stored owner is not used here.
        TabActions.closeTab(tab);
    }
}
