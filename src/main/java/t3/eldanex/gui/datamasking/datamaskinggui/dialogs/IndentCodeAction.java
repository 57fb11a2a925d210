package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Rename collection" item: renames the selected collection.
 */
class IndentCodeAction extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    IndentCodeAction(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Any check on the selection is left to the toolbar; this only forwards the click.
        toolBar.renameCollection();
    }
}
