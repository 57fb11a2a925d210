package t3.utils.gui.proxy;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Hides the connectivity error panel when its close icon is clicked.
 */
class ClosePanelListener extends MouseAdapter {

    final ProxySettingsPage handler;

    ClosePanelListener(ProxySettingsPage handler) {
        this.handler = handler;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Only hides the panel; the error details stay.
        handler.setErrorVisible(false);
    }
}
