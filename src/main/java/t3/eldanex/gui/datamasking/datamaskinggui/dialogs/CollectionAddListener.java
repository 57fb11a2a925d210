package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Add new collection" item: adds a collection to the selected database.
 */
class CollectionAddListener extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    CollectionAddListener(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Same action as the context menu's "Add collection" item; the toolbar does the work.
        toolBar.addCollection();
    }
}
