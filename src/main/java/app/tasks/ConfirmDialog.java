package app.tasks;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks before an action drops changes that are not saved: "Discard and Continue" or "Cancel". The
 * choice is read from {@link #selectedAction} once the dialog returns.
 */
public class ConfirmDialog extends MessageDialog {

    /**
     * Stays Cancel unless the discard button changes it, so Escape or closing the window reads as
     * Cancel.
     */
    ContinueAction selectedAction = ContinueAction.Cancel;

    public ConfirmDialog(Shell shell, String title, String message) {
        // Default index 1 makes Cancel the default button, so Enter doesn't discard.
        super(shell, title, null, message, MessageDialog.WARNING, 1, "Discard and Continue",
                IDialogConstants.CANCEL_LABEL);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Button ID 0 is the first label, Discard and Continue.
        Button discard = getButton(0);
        // The discard button sets the choice itself; Cancel and closing leave Cancel.
        for (org.eclipse.swt.widgets.Listener l : discard.getListeners(SWT.Selection)) {
            discard.removeListener(SWT.Selection, l);
        }
        discard.addSelectionListener(new DiscardDialogListener(this));
    }

    /** Open to the dialog's listener (JFace keeps it protected). */
    @Override
    public void setReturnCode(int code) {
        super.setReturnCode(code);
    }

    public ContinueAction getSelectedAction() {
        return selectedAction;
    }
}
