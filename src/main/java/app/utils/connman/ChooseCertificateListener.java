/*
 * Opens a file chooser for a client certificate, limited to the certificate file filters, and
 * writes the chosen file's absolute path into the panel's certificate text field.
 */
package app.utils.connman;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilters;
import t3.utils.swt.FileChooser;

class ChooseCertificateListener extends SelectionAdapter {
    final TlsSettingsPanel panel;

    ChooseCertificateListener( TlsSettingsPanel panel ) {
        super();
        this.panel = panel;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        final File f = ( new FileChooser( this.panel.getShell(), "Select Client Certificate File" )
                .withFilters( FileFilters.CERT_EXTENSIONS, FileFilters.CERT_NAMES ) ).open();
        // A null result leaves the certificate field exactly as it was.
        if ( f != null ) {
            this.panel.certificateText.setText( f.getAbsolutePath() );
        }
    }
}
