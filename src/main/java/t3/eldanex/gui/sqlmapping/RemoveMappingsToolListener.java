package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tool bar handler of the mapping editor: removes the selected mappings.
 */
class RemoveMappingsToolListener extends SelectionAdapter {
    final TableEditor owner;

    RemoveMappingsToolListener(TableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.mappingActions.removeMappings();
        owner.refreshAfterRemove();
    }
}
