/*
 * Adapts a Runnable to a selection listener that runs the stored action once for each selection.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableListener extends SelectionAdapter {
    final Runnable action;
    final ConnectionSettingsPanel owner;

    RunnableListener(ConnectionSettingsPanel authenticationPanel, Runnable defaultAction) {
        this.owner = authenticationPanel;
        this.action = defaultAction;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        action.run();
    }
}
