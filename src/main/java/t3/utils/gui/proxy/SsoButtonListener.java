package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns the identity provider fields on or off with the SSO checkbox.
 */
class SsoButtonListener extends SelectionAdapter {

    final ProxySettingsPage handler;

    SsoButtonListener(ProxySettingsPage handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The page works out the controls' state from the checkbox itself.
        handler.updateSsoControls();
    }
}
