package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler that sets the app to enabled. It never disables it.
 */
class EnableOptionListener extends SelectionAdapter {
    final MainMenuBuilder window;

    EnableOptionListener(MainMenuBuilder window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Always passes true.
        this.window.appWindow.getMongoDbApp().openConnectDialog(true);
    }
}
