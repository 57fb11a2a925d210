package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * <code>SelectionListener</code> which wraps a <code>Button</code> and hands
 * it to the proxy settings page when it is selected.
 */
class ButtonClickListener extends SelectionAdapter {

    /** reference to contained button */
    final Button button;

    /**
     * The page that is told which proxy-mode button was clicked.
     */
    final ProxySettingsPage handler;

    /**
     * Create an instance of <code>ButtonClickListener</code>.
     *
     * @param button
     *            reference to button component which this listener is
     *            listening to
     */
    ButtonClickListener(ProxySettingsPage handler, Button button) {
        super();
        this.handler = handler;
        this.button = button;
    }

    /**
     * Handles response to click of the button.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // The page is given the wrapped button, not the event source, so one listener per button
        // identifies the chosen mode.
        handler.selectProxyMode(button);
    }
}
