package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Rename collection" item: renames the selected collection.
 */
class RenameCollectionToolListener extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    RenameCollectionToolListener(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        toolBar.renameCollection();
    }
}
