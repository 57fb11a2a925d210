/*
 * On selection, opens the server status charts through the MainMenuBuilder's app window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ServerStatusChartsListener extends SelectionAdapter {
    final MainMenuBuilder window;

    ServerStatusChartsListener(MainMenuBuilder window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.appWindow.openServerStatusCharts();
    }
}
