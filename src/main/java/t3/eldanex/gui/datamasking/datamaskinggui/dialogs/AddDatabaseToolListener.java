package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Add new database" item: adds a database to the selected connection.
 */
class AddDatabaseToolListener extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    AddDatabaseToolListener(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        toolBar.addDatabase();
    }
}
