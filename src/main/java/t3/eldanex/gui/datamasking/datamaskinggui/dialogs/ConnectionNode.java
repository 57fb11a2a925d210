package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Refresh" item: reloads the tree.
 */
class ConnectionNode extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    ConnectionNode(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Same action as the context menu's "Refresh" item; the toolbar reloads the tree.
        toolBar.refresh();
    }
}
