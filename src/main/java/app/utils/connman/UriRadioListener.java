package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "paste a connection string" choice of the new-connection dialog: the URI field is editable. */
class UriRadioListener extends SelectionAdapter {

    private final NewConnectionDialog owner;

    UriRadioListener(final NewConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.uriText.setEnabled(owner.uriRadio.getSelection());
    }
}
