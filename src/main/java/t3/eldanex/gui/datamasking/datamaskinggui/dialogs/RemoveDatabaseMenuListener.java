package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The context menu's "Remove database" item: removes the selected database.
 */
class RemoveDatabaseMenuListener extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    RemoveDatabaseMenuListener(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        toolBar.removeDatabase();
    }
}
