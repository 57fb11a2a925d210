/*
 * Selection listener that opens the settings dialog through the owner's application window,
 * parented to the shell of the connection's tab folder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FolderSettingsListener extends SelectionAdapter {
    final MainMenuBuilder owner;

    FolderSettingsListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.appWindow.openSettingsDialog(this.owner.connection.getTabFolder().getShell());
    }
}
