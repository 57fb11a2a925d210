package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler that makes the selected column the primary key of its table.
 */
class SetPrimaryKeyListener extends SelectionAdapter {

    final FieldMappingMenu menuView;

    SetPrimaryKeyListener(FieldMappingMenu view) {
        this.menuView = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event is not used; setPrimaryKey works on the menu view's current selection.
        menuView.setPrimaryKey();
    }
}
