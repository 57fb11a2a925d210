/*
 * When the URI option's radio button becomes selected, clears the manual option, then enables the
 * URI field and puts focus in it.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RadioToggleListener extends SelectionAdapter {
    final AuthSettingsPanel panel;

    RadioToggleListener( AuthSettingsPanel panel ) {
        super();
        this.panel = panel;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        // Nothing happens when this fires while the URI radio is unselected.
        if ( this.panel.uriRadio.getSelection() ) {
            this.panel.manualRadio.setSelection( false );
            this.panel.uriText.setEnabled( true );
            this.panel.uriText.setFocus();
        }
    }
}
