/*
 * When the button is selected, opens the URL typed in the given text field with the platform's
 * associated program.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Text;

class LaunchUrlListener extends SelectionAdapter {
    final Text urlText;
    final TlsSettingsPanel panel;

    LaunchUrlListener( TlsSettingsPanel panel, Text urlText ) {
        super();
        this.panel = panel;
        this.urlText = urlText;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        final String URI = urlText.getText();
        // Null or empty text is skipped, so Program.launch is never called with nothing to open.
        if ( !Strings.isNullOrEmpty( URI ) )
            Program.launch( URI );
    }
}
