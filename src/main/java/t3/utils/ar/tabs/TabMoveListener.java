package t3.utils.ar.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens for when tab should get moved
 */
class TabMoveListener extends SelectionAdapter {

    /**
     * The containing tab owner
     */
    final TabOwner owner;

    /**
     * The tab to move
     */
    final ContentTabItem tab;

    /**
     * Constructor - create a new tab move listener
     *
     * @param owner - the parent TabOwner
     * @param tab - the tab to move
     */
    TabMoveListener(TabOwner owner, ContentTabItem tab) {
        this.owner = owner;
        this.tab = tab;
    }

    /**
     * Handle tab move to new location
     *
     * @param e a selection event - not used in this case
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.owner.splitTab(tab, SWT.HORIZONTAL);
    }
}
