package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler that removes the selected column as primary key of its table.
 */
class UnsetPrimaryKeyListener extends SelectionAdapter {

    final FieldMappingMenu menuView;

    UnsetPrimaryKeyListener(FieldMappingMenu view) {
        this.menuView = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event is not used; unsetPrimaryKey works on the menu view's current selection.
        menuView.unsetPrimaryKey();
    }
}
