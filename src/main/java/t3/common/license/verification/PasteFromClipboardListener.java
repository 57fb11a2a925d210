/*
 * On selection, copies clipboard text into the Text held by specList. A null clipboard result and
 * any exception while reading or setting the text are both shown in an information dialog on the
 * composite's shell instead of propagating.
 */
package t3.common.license.verification;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.ClipboardUtils;

class PasteFromClipboardListener extends SelectionAdapter {

    final FieldSpecList specList;
    final Composite composite;

    PasteFromClipboardListener(FieldSpecList specList, Composite composite) {
        this.specList = specList;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            String clipboardText = ClipboardUtils.getClipboardText();
            // Only null counts as no text; an empty string is pasted and clears the field.
            if (null == clipboardText) {
                MessageDialog.openInformation(composite.getShell(), "Information",
                        "The clipboard doesn't contain any text.");
            } else {
                specList.text.setText(clipboardText);
            }

        } catch (Exception ex) {
            // The exception message follows a blank line after the fixed prefix.
            MessageDialog.openInformation(composite.getShell(), "Information",
                    "Couldn't read from the clipboard:\n\n" + ex.getMessage());
        }
    }
}
