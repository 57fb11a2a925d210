/*
 * Runs when the refresh toolbar item is clicked. It logs the click, checks verification status
 * and, for an unverified email, shows a one-time warning whose link leads to verification. It
 * always finishes with the owning panel's refreshResources. The preference
 * "refreshEmailNotVerified" set to 1 is what suppresses the warning on later clicks.
 */
package t3.eldanex.gui.panels;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

import t3.common.account.AccountManager;
import t3.common.license.verification.VerificationDialog;
import t3.utils.gui.dialogs.ProgressDialog;
import t3.utils.store.AppSettings;
import t3.utils.telemetry.TelemetryLogger;

class RefreshResourcesListener extends SelectionAdapter
{
    final ResourcesPanel owner;

    RefreshResourcesListener(ResourcesPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        TelemetryLogger.INSTANCE.logRefreshServerResourcesClicked();

        VerificationDialog.checkVerificationStatus();

        // the hint about the unverified email is shown only once
        if(!AccountManager.isEmailVerified() && !(1 == AppSettings.getInstance().getPreferences().getInt("refreshEmailNotVerified")))
        {
            // The link listener is created inside the dialog's content factory, before the dialog
            // variable exists, so it receives this holder and reads the dialog from it later.
            AtomicReference actualDlg = new AtomicReference();
            ProgressDialog dlg = new ProgressDialog(owner.getShell(), "Email not verified", null, null, MessageDialog.WARNING, new String[]{IDialogConstants.OK_LABEL}, 0,
                    (Function<Composite, Control>) c ->
                    {
                        Link l = new Link(c, SWT.WRAP);
                        l.setText("You can currently only see your local resources."
                                + " To create and receive shared folders,"
                                + " please <a>verify your email here</a>, or through the Preferences.");
                        l.addSelectionListener(new VerifyEmailLinkListener(this, actualDlg));
                        return l;
                    });

            // The reference is filled before open, so it already holds the dialog by the time the
            // link can be clicked.
            actualDlg.set(dlg);
            dlg.open();
            // The flag is written after open returns, so only this first unverified click shows
            // the hint.
            AppSettings.getInstance().getPreferences().setInt("refreshEmailNotVerified", 1);
        }

        // Reached both with and without the warning, so the refresh never depends on the hint.
        owner.refreshResources();
    }
}
