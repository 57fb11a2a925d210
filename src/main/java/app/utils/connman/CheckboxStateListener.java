/*
 * Each time the checkbox is selected, copies its current state into the panel's showAllDatabases
 * flag, so the flag always matches the widget.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxStateListener extends SelectionAdapter {
    final AuthenticationPanel panel;

    CheckboxStateListener( AuthenticationPanel panel ) {
        super();
        this.panel = panel;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        this.panel.showAllDatabases = this.panel.showAllDatabasesButton.getSelection();
    }
}
