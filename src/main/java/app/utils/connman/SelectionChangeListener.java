/*
 * Forwards each selection event to the TLS panel's onSelectionChanged, together with the current
 * selection state of its selection control.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionChangeListener extends SelectionAdapter {
    final TlsSettingsPanel owner;

    SelectionChangeListener(TlsSettingsPanel tlsSettingsPanel) {
        owner = tlsSettingsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.onSelectionChanged(owner.selectionControl.getSelection());
    }
}
