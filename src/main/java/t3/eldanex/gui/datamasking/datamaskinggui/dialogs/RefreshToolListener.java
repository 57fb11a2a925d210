package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Refresh" item: reloads the tree.
 */
class RefreshToolListener extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    RefreshToolListener(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        toolBar.refresh();
    }
}
