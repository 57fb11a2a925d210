package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler that adds a child mapping to the selected object mapping.
 */
class AddChildListener extends SelectionAdapter {

    final FieldMappingMenu menuView;

    AddChildListener(FieldMappingMenu view) {
        this.menuView = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Acts on whatever object mapping the menu view has selected.
        menuView.addChild();
    }
}
