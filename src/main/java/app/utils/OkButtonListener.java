package app.utils;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * OK button of the {@link CodeViewerDialog}: keeps the viewer's current text as the dialog's text.
 */
class OkButtonListener extends SelectionAdapter {

    private final CodeViewerDialog dialog;

    OkButtonListener(CodeViewerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // When the viewer was never made or is already disposed, the dialog's text stays as it
        // was.
        if (dialog.codeViewer != null && !dialog.codeViewer.isDisposed()) {
            dialog.text = dialog.codeViewer.getText();
        }
    }
}
