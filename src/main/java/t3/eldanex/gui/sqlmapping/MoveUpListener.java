package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler that moves the selected mapping up among its siblings.
 */
class MoveUpListener extends SelectionAdapter {

    final FieldMappingMenu menuView;

    MoveUpListener(FieldMappingMenu view) {
        this.menuView = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // This only delegates; what is moved, and what happens at the top of the list, is up to
        // the menu view.
        menuView.moveUp();
    }
}
