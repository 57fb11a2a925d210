package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The OIDC authentication page: it has no fields, the login happens with the identity provider.
 */
public class OidcPanel {

    private final Composite composite;

    public OidcPanel(final Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        final Label info = new Label(composite, SWT.WRAP);
        // There is nothing to read or check on this page.
        info.setText("You will be asked to sign in with your identity provider when connecting.");
        // Filling the width lets the wrapped text follow the panel's width.
        info.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    public Control getControl() {
        return composite;
    }
}
