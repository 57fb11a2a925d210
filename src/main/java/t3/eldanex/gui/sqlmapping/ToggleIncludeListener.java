package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tool bar handler of the mapping editor: includes or excludes the selected mappings as the toggle says.
 */
class ToggleIncludeListener extends SelectionAdapter {
    final TableEditor owner;

    ToggleIncludeListener(TableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.mappingActions.setIncluded(owner.toggleItem.getSelection());
        owner.updateToolItemStates();
    }
}
