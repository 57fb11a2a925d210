package app.utils.connman;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.UiThread;

/**
 * The TLS part of the connection settings: a check button that turns TLS on, and the root CA and
 * client certificate files that it then uses.
 */
class ConnectionSettingsDialog extends Composite {
    Button selectionControl;
    Text caFileText;
    Text certificateText;

    ConnectionSettingsDialog(final Composite parent, final int style) {
        super(parent, style);
    }

    /** The certificate fields can be edited only while TLS is selected. */
    void onSelectionChanged(final boolean selected) {
        UiThread.setEnabled(caFileText, selected);
        UiThread.setEnabled(certificateText, selected);
    }
}
