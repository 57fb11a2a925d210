/*
 * Opens the folder that contains the file path in a text field, using the platform's default
 * program for that folder.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Text;

class OpenParentFolderListener extends SelectionAdapter {
    final Text text;
    final TlsSettingsPanel owner;

    OpenParentFolderListener(TlsSettingsPanel tlsSettingsPanel, Text text) {
        owner = tlsSettingsPanel;
        this.text = text;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        String value = this.text.getText();
        // Null or empty text does nothing.
        if (!Strings.isNullOrEmpty(value)){
            Path file = Paths.get(value);
            Path parent = file.getParent();
            // A bare name such as "ca.pem" has no parent, so nothing opens; "/certs/ca.pem" opens
            // "/certs".
            if (null != parent) {
                Program.launch(parent.toString());
            }
        }
    }
}
