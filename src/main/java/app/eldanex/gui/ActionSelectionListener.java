package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the action of a global toolbar button or of a menu item.
 */
class ActionSelectionListener extends SelectionAdapter {

    final Runnable action;

    ActionSelectionListener(MenuEntry entry) {
        this.action = entry.getAction();
    }

    ActionSelectionListener(LabeledMenuItem item) {
        this.action = item.action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        action.run();
    }
}
