package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Remove database" item: removes the selected database.
 */
class RemoveDatabaseToolListener extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    RemoveDatabaseToolListener(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        toolBar.removeDatabase();
    }
}
