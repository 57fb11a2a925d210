/*
 * Lets the user pick a root CA certificate file through a chooser filtered to certificate types,
 * then writes the file's absolute path into the owning TLS panel's CA file text field.
 */
package app.utils.connman;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilters;
import t3.utils.swt.FileChooser;

class BrowseCaFileListener extends SelectionAdapter {
    final TlsSettingsPanel owner;

    BrowseCaFileListener(TlsSettingsPanel tlsSettingsPanel) {
        this.owner = tlsSettingsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        File file = new FileChooser(owner.getShell(), "Select Root CA Certificate File")
                .withFilters(FileFilters.CERTIFICATE_FILTER_EXTENSIONS, FileFilters.CERTIFICATE_FILTER_NAMES)
                .openFile();
        // A null file means the chooser was cancelled, so the field keeps its current text.
        if (file != null) {
            owner.caFileText.setText(file.getAbsolutePath());
        }
    }
}
