package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Remove collection" item: removes the selected collection.
 */
class RemoveCollectionToolListener extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    RemoveCollectionToolListener(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        toolBar.handleSelection();
    }
}
