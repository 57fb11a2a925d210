package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.store.AppSettings;

/**
 * Shows the details of the last failed connectivity test, with the saved settings.
 */
class ShowDetailsListener extends SelectionAdapter {

    final ProxySettingsPage handler;

    ShowDetailsListener(ProxySettingsPage handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.showDetails(AppSettings.getInstance());
    }
}
