/*
 * Keeps the value control's enabled state in step with the default checkbox each time that
 * checkbox is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleEnablementListener extends SelectionAdapter {
    final ConnectionSettingsPanel owner;

    ToggleEnablementListener( ConnectionSettingsPanel owner ) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        // When the default box is checked, the value control is disabled, and it is enabled again
        // when the box is unchecked.
        this.owner.valueControl.setEnabled( !this.owner.defaultButton.getSelection() );
    }
}
