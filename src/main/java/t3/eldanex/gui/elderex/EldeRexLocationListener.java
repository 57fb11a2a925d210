/*
 * Intercepts navigation in the tab's embedded browser so that links starting with the verify-email
 * prefix open native dialogs instead of loading a page. Other locations pass through untouched.
 * For matching links it checks sign-in first, then the current account, then its verification
 * state, and shows a message, a success notification or the verification dialog.
 */
package t3.eldanex.gui.elderex;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;

import t3.common.core.account.Account;
import t3.common.account.AccountManager;
import t3.common.core.account.EmailVerificationState;
import t3.common.license.verification.VerificationDialog;
import app.elderex.EldeRexApi;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;

class EldeRexLocationListener extends LocationAdapter {
    @Override
    public void changing(LocationEvent event) {
        if (!event.location.startsWith("three://elderex/verifyemail/")) {
            return;
        }

        // The navigation is cancelled before any check, so a matching link never loads, even when
        // a branch below returns early.
        event.doit = false;

        if (!EldeRexApi.isAuthenticated()) {
            MessageDialogs.showMessage(tab.getShell(), "Team Sharing not available", "Team Sharing is currently only available to users of account-based licenses. Please sign in to a Acme Account which has a license associated with it.", false);
            return;
        }

        Account account = AccountManager.getInstance().getCurrentAccount();
        // With no current account nothing is shown at all.
        if (account == null) {
            return;
        }
        if (account.getVerificationState() == EmailVerificationState.VERIFIED) {
            NotificationCenter.instance.show(tab.getShell(), NotificationType.SUCCESS, "Your email address has already been verified. You can use all the features provided by Team Sharing.");
            return;
        }

        VerificationDialog.showVerificationDialog(tab.getShell(), "Team Sharing", "use Team Sharing", "Team Sharing startup tab");
    }

    final EldeRexTab tab;

    EldeRexLocationListener(EldeRexTab tab) {
        this.tab = tab;
    }
}
