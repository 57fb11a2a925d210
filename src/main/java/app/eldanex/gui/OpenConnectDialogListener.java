/*
 * Calls openConnectDialog with true on the app reached through the MainMenuBuilder's app window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * File > Connect...: opens the connect dialog.
 */
class OpenConnectDialogListener extends SelectionAdapter {
    final MainMenuBuilder window;

    OpenConnectDialogListener(MainMenuBuilder window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.appWindow.getMongoDbApp().openConnectDialog(true);
    }
}
