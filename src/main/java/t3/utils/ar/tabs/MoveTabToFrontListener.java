package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Move Tab to the Front" of the tab menu: moves the tab to the first place of its folder.
 */
class MoveTabToFrontListener extends SelectionAdapter {

    final TabMenuListener owner;

    final ContentTabItem tab;

    MoveTabToFrontListener(TabMenuListener owner, ContentTabItem tab) {
        this.owner = owner;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The folder that holds Quickstart keeps it first, so there the front is the place after it.
        owner.container.moveTab(tab, tab.getFolder(), tab.getFolder() == owner.container.findDefaultFolder() ? 1 : 0);
    }
}
