package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tool bar handler of the mapping editor: moves the selected mapping down.
 */
class MoveDownToolListener extends SelectionAdapter {
    final TableEditor owner;

    MoveDownToolListener(TableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.mappingActions.moveDown();
    }
}
