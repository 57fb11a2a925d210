package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tool bar handler of the mapping editor: moves the selected mapping up.
 */
class MoveUpToolListener extends SelectionAdapter {
    final TableEditor owner;

    MoveUpToolListener(TableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.mappingActions.moveUp();
    }
}
