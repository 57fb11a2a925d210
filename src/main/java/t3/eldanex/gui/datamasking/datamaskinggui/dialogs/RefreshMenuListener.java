package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The context menu's "Refresh" item: reloads the tree.
 */
class RefreshMenuListener extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    RefreshMenuListener(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        toolBar.refresh();
    }
}
