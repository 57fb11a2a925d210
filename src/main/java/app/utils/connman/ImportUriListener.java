/*
 * Prompts for a connection URI in an input dialog and hands it to the owning settings panel's
 * importUri.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportUriListener extends SelectionAdapter {
    final ConnectionSettingsPanel owner;

    ImportUriListener(ConnectionSettingsPanel authenticationPanel) {
        this.owner = authenticationPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        InputDialog inputDialog = new InputDialog(this.owner.getShell(), "Import URI", "Enter your connection URI:", "", null);
        // Only OK imports anything, and the value is stripped so pasted leading or trailing
        // whitespace is not passed on.
        if (inputDialog.open() == Window.OK) {
            owner.importUri(inputDialog.getValue().strip(), true);
        }
    }
}
