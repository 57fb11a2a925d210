package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "configure manually" choice of the new-connection dialog: the URI field is not used. */
class ManualConfigRadioListener extends SelectionAdapter {

    private final NewConnectionDialog owner;

    ManualConfigRadioListener(final NewConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.uriText.setEnabled(!owner.manualRadio.getSelection());
    }
}
