package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The context menu's "Add collection" item: adds a collection to the selected database.
 */
class AddCollectionMenuListener extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    AddCollectionMenuListener(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        toolBar.addCollection();
    }
}
