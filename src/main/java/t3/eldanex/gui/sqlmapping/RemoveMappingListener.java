package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler that removes the selected mappings after confirmation.
 */
class RemoveMappingListener extends SelectionAdapter {

    final FieldMappingMenu menuView;

    RemoveMappingListener(FieldMappingMenu view) {
        this.menuView = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event is not used; removeMappings works on the menu view's own selection.
        menuView.removeMappings();
    }
}
