package app.utils.connman;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

/**
 * A user/password entry: the password text with the mask character it shows, and a check
 * button that turns the password entry on.
 */
class CredentialsPanel {
    Button checkbox;
    Text passwordText;
    /**
     * The mask stays '*' unless changed; enabling does not touch it.
     */
    char echoChar = '*';

    /** The password can be typed only while the check button is selected. */
    void applyCheckboxState(final boolean selected) {
        // passwordText must be set before this is called.
        passwordText.setEnabled(selected);
    }
}
