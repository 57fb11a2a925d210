/*
 * Copies a text field's current contents to the clipboard through the quiet copy helper on each
 * selection, passing an empty string when the text is null.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import app.utils.ClipboardUtils;

class CopyTextListener extends SelectionAdapter {
    final TlsSettingsPanel owner;
    final Text text;

    CopyTextListener(TlsSettingsPanel tlsSettingsPanel, Text text) {
        this.owner = tlsSettingsPanel;
        this.text = text;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ClipboardUtils.copyTextQuietly(Strings.nullToEmpty(this.text.getText()));
    }

}
