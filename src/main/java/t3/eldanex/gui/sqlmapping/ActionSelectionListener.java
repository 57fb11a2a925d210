package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the owner's action handler for every selection, with no checks.
 * Built on an EmbedPanel instead, any widget selection runs the panel's currently
 * selected action; the event itself is not inspected.
 */
class ActionSelectionListener extends SelectionAdapter {
    final TableEditor owner;
    final EmbedPanel actions;

    ActionSelectionListener(TableEditor owner) {
        this.owner = owner;
        this.actions = null;
    }

    ActionSelectionListener(EmbedPanel actions) {
        this.owner = null;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        if (actions != null) {
            actions.executeSelected();
            return;
        }

        owner.actionHandler.execute();

    }
}
