/*
 * Asks the user whether to turn on collection history and adds two checkboxes that choose whether
 * deletions and updates are recorded. Both boxes start checked. RecordDeletionListener and
 * RecordUpdateListener copy each change into recordDeletion and recordUpdate and call
 * updateEnableState, which keeps the Enable button disabled while neither box is checked. Callers
 * read the choice through the two getters after the dialog closes.
 */
package app.history.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ProgressDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

public class EnableHistoryDialog extends ProgressDialog {

    /**
     * These are the positions of the two labels in the button-label array passed to the
     * superclass; ENABLE_OPTION is also the constructor's last argument.
     */
    public static final int ENABLE_OPTION = 0;
    public static final int DONT_ENABLE_OPTION = 1;


    private static final String ENABLE_LABEL = "Enable";
    private static final String DONT_ENABLE_LABEL = "Don't enable";
    private static final String title = "Enable Collection History";
    private static final char BULLET_CHAR = '•';
    private static final String message = "You can restore documents that you have updated or deleted using the DocuBench" +
            " user interface with Collection History, located in the connection tree.\n\n" +
            "To manage Collection History settings:\n" +
            " " + BULLET_CHAR + " Use Preferences to apply global settings\n" +
            " " + BULLET_CHAR + " Use Connection Manager to apply settings for individual connections";

    /**
     * Mirror the two checkbox selections; the listeners write them and the getters read them back.
     */
    boolean recordDeletion;
    boolean recordUpdate;

    public EnableHistoryDialog(Shell parentShell) {
        super(parentShell, title, null, message, 2,
                new String[]{ENABLE_LABEL, DONT_ENABLE_LABEL},
                ENABLE_OPTION);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, true).create());
        container.setLayout(LayoutFactory.fillDefaults().numColumns(1).equalWidth(false).create());

        Composite childPanel = new Composite(parent, SWT.NONE);
        childPanel.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, true).create());
        childPanel.setLayout(LayoutFactory.swtDefaults().numColumns(1).create());

        Button removeDocuments = new Button(childPanel, SWT.CHECK);
        removeDocuments.setText("Record document deletion");
        removeDocuments.setSelection(true);

        Button updateExisting = new Button(childPanel, SWT.CHECK);
        updateExisting.setText("Record document update");
        updateExisting.setSelection(true);

        removeDocuments.addSelectionListener(new RecordDeletionListener(this, removeDocuments, updateExisting));
        updateExisting.addSelectionListener(new RecordUpdateListener(this, removeDocuments, updateExisting));

        // Seeds the fields from the initial checkbox state, which is true for both, because the
        // listeners only update them on a later click.
        recordDeletion = removeDocuments.getSelection();
        recordUpdate = updateExisting.getSelection();
        return container;
    }

    final void updateEnableState(Button remove, Button update) {
        // With both boxes unchecked there is nothing to record, so Enable is disabled and focus
        // moves to Don't enable; checking either box enables it again.
        if (!remove.getSelection() && !update.getSelection()) {
            getButton(ENABLE_LABEL).setEnabled(false);
            getButton(DONT_ENABLE_LABEL).setFocus();
        } else {
            getButton(ENABLE_LABEL).setEnabled(true);
        }
    }

    public boolean isRecordDeletion() {
        return recordDeletion;
    }

    public boolean isRecordUpdate() {
        return recordUpdate;
    }
}
