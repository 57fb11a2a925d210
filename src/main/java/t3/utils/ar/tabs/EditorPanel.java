package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Move Tab to the Front" of the tab menu: moves the tab to the first place of its folder.
 */
class EditorPanel extends SelectionAdapter {

    final TabMenuListener owner;

    final ContentTabItem tab;

    EditorPanel(TabMenuListener owner, ContentTabItem tab) {
        this.owner = owner;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.container.moveTab(tab, tab.getFolder(), 0);
    }
}
