/*
 * Timer task that starts the account login for the login page and applies the outcome. It does
 * nothing unless the login page is current. Any result that arrives after the wizard's login
 * session has changed is dropped, and a successful login may move the wizard straight to the next
 * page.
 */
package t3.eldanex.gui.activation2;

import java.util.TimerTask;

import org.eclipse.jface.wizard.IWizardPage;
import org.pmw.tinylog.Logger;

import t3.common.licensing.monitor.LicenseMonitor;
import t3.common.session.Escaper;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import t3.utils.swt.UiThread;
import t3.utils.telemetry.TelemetryLogger;

class LoginPollTask extends TimerTask {
    final LoginPage page;


    LoginPollTask(LoginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (page.isCurrentPage()) {
            TelemetryLogger.INSTANCE.logInAppRegistrationBrowserLaunch();
            final Escaper ctx = page.getActivationWizard().getLoginSession();
            UiThread.asyncExec(page.browserInfo, () -> page.browserInfo.setVisible(true));
            try {
                page.accountManager.startLogin(ctx).whenComplete((r, t) -> {
                    // Compares the session captured before the login with the current one. A
                    // mismatch means a refresh replaced the session meanwhile, so this result is
                    // ignored.
                    if (!ctx.equals(page.getActivationWizard().getLoginSession())) {
                        return;
                    }
                    if (t != null) {
                        Logger.warn(t);
                    } else {
                        // Success is handled on the UI thread because it touches widgets and the
                        // main window. License state is refreshed and reloaded before the page
                        // decides whether to skip ahead.
                        UiThread.runOnUiThread(() -> {
                            page.progressIndicator.stop();
                            page.loginDone = true;
                            page.loggedIn = true;
                            LicenseMonitor.getInstance().refreshNow();
                            AppInfo.reloadLicense();
                            AppWindow.getInstance().refreshAll();
                            if (page.shouldAdvanceAutomatically() && page.canFlipToNextPage()) {
                                IWizardPage nextPage = page.getNextPage();
                                if (nextPage != null) {
                                    page.getContainer().showPage(nextPage);
                                }
                            }
                        });

                    }
                });
            } catch (Exception e) {
                // A synchronous failure from startLogin still marks the login as done but leaves
                // loggedIn unchanged.
                page.loginDone = true;
                Logger.error(e);
            }
        }
    }
}
