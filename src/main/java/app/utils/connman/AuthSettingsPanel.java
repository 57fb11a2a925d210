package app.utils.connman;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

/**
 * Chooses how a connection is given: from a URI (typed in the URI text) or by manual settings.
 */
class AuthSettingsPanel {
    /**
     * Left null until assigned; nothing in this class creates the widgets.
     */
    Button uriRadio;
    Button manualRadio;
    Text uriText;
}
