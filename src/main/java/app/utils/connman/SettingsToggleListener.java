/*
 * Marks the connection list panel as modified whenever the control is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SettingsToggleListener extends SelectionAdapter {
    final ConnectionListPanel panel;

    SettingsToggleListener( ConnectionListPanel panel ) {
        super();
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.setModified( true );
    }
}
