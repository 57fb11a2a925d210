package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler that opens the edit dialog of the selected mapping.
 */
class EditMappingListener extends SelectionAdapter {

    final FieldMappingMenu menuView;

    EditMappingListener(FieldMappingMenu view) {
        this.menuView = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only delegates, and the menu picks which mapping is edited.
        menuView.editMapping();
    }
}
