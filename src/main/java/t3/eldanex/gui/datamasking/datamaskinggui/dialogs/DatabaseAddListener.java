package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The context menu's "Add database" item: adds a database to the selected connection.
 */
class DatabaseAddListener extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    DatabaseAddListener(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Mirrors the toolbar's "Add new database" item; both call the same toolbar method.
        toolBar.addDatabase();
    }
}
