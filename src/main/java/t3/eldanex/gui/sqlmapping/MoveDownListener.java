package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler that moves the selected mapping down among its siblings.
 */
class MoveDownListener extends SelectionAdapter {

    final FieldMappingMenu menuView;

    MoveDownListener(FieldMappingMenu view) {
        this.menuView = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // This only delegates; what is moved, and what happens at the end of the list, is up to
        // the menu view.
        menuView.moveDown();
    }
}
