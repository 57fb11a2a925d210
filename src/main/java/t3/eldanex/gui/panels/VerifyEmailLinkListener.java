/*
 * Handles the verify link in the unverified-email warning. It closes that warning dialog through
 * the shared reference, then opens the email verification dialog on the main shell.
 */
package t3.eldanex.gui.panels;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.license.verification.VerificationDialog;
import app.eldanex.gui.AppWindow;

class VerifyEmailLinkListener extends SelectionAdapter
{
    final RefreshResourcesListener owner;
    final AtomicReference dialogRef;

    VerifyEmailLinkListener(RefreshResourcesListener owner, AtomicReference dialogRef)
    {
        this.owner = owner;
        this.dialogRef = dialogRef;
    }

    /**
     * dialogRef is filled by RefreshResourcesListener before the warning opens, so it holds the
     * dialog when the link is clicked. It is cast to Dialog and closed before verification opens.
     */
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        ((Dialog) dialogRef.get()).close();
        VerificationDialog.showVerificationDialog(AppWindow.getShell(), "Refresh My Resources pane", "refresh My Resources pane", "Resource pane");
    }
}
