package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Menu handler of "Include in Export": includes or excludes the selected mappings as the check item
 * now shows.
 */
class ToggleExportListener extends SelectionAdapter {

    final FieldMappingMenu menuView;
    final MenuItem item;

    ToggleExportListener(FieldMappingMenu view, MenuItem item) {
        this.menuView = view;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // SWT flips a check item before this event, so getSelection already gives the new wanted
        // state.
        menuView.setIncluded(item.getSelection());
    }
}
