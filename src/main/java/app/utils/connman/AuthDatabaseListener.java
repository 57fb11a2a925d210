package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Keeps the panel's "always show the authentication database" setting in step with its check box. */
class AuthDatabaseListener extends SelectionAdapter {

    final AuthenticationPanel panel;

    AuthDatabaseListener(AuthenticationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Copies the box's state on every selection, so the flag follows the box rather than
        // holding an earlier value.
        panel.showAuthDatabase = panel.showAuthDatabaseButton.getSelection();
    }
}
