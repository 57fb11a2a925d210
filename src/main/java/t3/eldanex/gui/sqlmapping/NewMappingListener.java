package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tool bar handler of the mapping editor: makes a new mapping for the unit.
 */
class NewMappingListener extends SelectionAdapter {
    final TableEditor owner;

    NewMappingListener(TableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onNewMapping();
    }
}
