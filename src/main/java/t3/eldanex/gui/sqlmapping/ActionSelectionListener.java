package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the owner's action handler for every selection, with no checks.
 */
class ActionSelectionListener extends SelectionAdapter {
    final TableEditor owner;

    ActionSelectionListener(TableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {

        owner.actionHandler.execute();

    }
}
