package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns the manual proxy fields on or off with the proxy checkbox.
 */
class UseProxyListener extends SelectionAdapter {

    final ProxySettingsPage handler;

    UseProxyListener(ProxySettingsPage handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.setManualFieldsEnabled(handler.useProxyButton.getSelection());
    }
}
