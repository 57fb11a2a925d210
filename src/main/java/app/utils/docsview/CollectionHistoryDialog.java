/*
 * Shows a question dialog whose button bar can carry a checkbox bound to the given capture flags,
 * with a stretching filler label between it and the standard buttons. The checkbox appears only
 * when inserts are enabled, and its listener receives both the dialog and the checkbox.
 */
package app.utils.docsview;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.capture.CaptureFlags;
import t3.utils.swt.GridDataBuilder;

public class CollectionHistoryDialog extends MessageDialog {
    CaptureFlags collectionHistory;

    public CollectionHistoryDialog(Shell parentShell, String dialogTitle, String dialogMessage, String[] dialogButtonLabels,
            CaptureFlags collectionHistory) {
        // Null title image, the question icon, and the first label as the default button.
        super(parentShell, dialogTitle, null, dialogMessage, QUESTION, dialogButtonLabels, 0);
        this.collectionHistory = collectionHistory;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Layout Data for spanning the bar in consideration of the action checkbox
        parent.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).create());

        if (collectionHistory.isInsertEnabled()) {
            // Checkbox for insert to collection history
            Button check = new Button(parent, SWT.CHECK);

            // The user may toggle the checkbox only in batch mode with update and query both
            // enabled; otherwise it just displays the query flag.
            check.setEnabled(
                    collectionHistory.isBatchMode() && collectionHistory.isUpdateEnabled() && collectionHistory.isQueryEnabled());
            check.setSelection(collectionHistory.isQueryEnabled());

            check.setText("Add documents deleted through this operation to Collection History.");
            check.setLayoutData(GridDataBuilder.fillDefaults().create());
            check.addSelectionListener(new CollectionHistoryListener(this, check));
        }

        // Filler label and two extra columns in the button bar
        Label empty = new Label(parent, SWT.NONE);
        empty.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        GridLayout layout = (GridLayout) parent.getLayout();
        // Makes room for the checkbox and the filler; the superclass then adds one column per
        // button it creates, so the buttons land to the right of the filler.
        layout.numColumns += 2;
        layout.makeColumnsEqualWidth = false;

        super.createButtonsForButtonBar(parent);
    }
}
