package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Checks the identity provider domain on the page with the licence portal.
 */
class CheckValidityListener extends SelectionAdapter {

    final ProxySettingsPage handler;

    CheckValidityListener(ProxySettingsPage handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Checks the domain as it is typed on the page, not as it was saved.
        handler.checkSsoSetting();
    }
}
