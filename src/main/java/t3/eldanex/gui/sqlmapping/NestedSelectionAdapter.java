package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads the owner's tab view on selection; the stored source view is not used here.
 */
class NestedSelectionAdapter extends SelectionAdapter {
    final MigrationTabView source;
    final MigrationTabView owner;

    NestedSelectionAdapter(MigrationTabView owner, MigrationTabView source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.onChange();
    }
}
