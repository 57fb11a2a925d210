package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tests the connection to the licence portal with the settings on the page.
 */
class TestConnectivityListener extends SelectionAdapter {

    final ProxySettingsPage handler;

    TestConnectivityListener(ProxySettingsPage handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Uses the values currently on the page, which need not be saved yet.
        handler.testConnectivity();
    }
}
