package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the list of manually named databases while its check box is ticked. */
class ManualDatabasesListener extends SelectionAdapter {

    final AuthenticationPanel panel;

    ManualDatabasesListener(AuthenticationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setDatabaseListVisible(panel.manualDatabasesButton.getSelection());
        // Lays out all descendants again so the space of the shown or hidden list is taken up.
        panel.layout(true, true);
    }
}
