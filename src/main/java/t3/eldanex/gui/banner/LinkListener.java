/*
 * Selection handler for the banner's Link that decides what a clicked href does. Hrefs in the
 * custom action scheme are routed by their host to a dialog, an app action or the survey page,
 * after which every panel listener receives the host; other hrefs are logged to telemetry, opened
 * by the operating system and close the current banner without storing its dismissal. Any
 * exception, including one from a malformed href, is logged instead of thrown.
 */
package t3.eldanex.gui.banner;

import java.net.URI;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import t3.common.license.verification.VerificationDialog;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.license.LicenseHelper;
import t3.utils.gui.dialogs.preferences.model.PreferencePageId;
import t3.utils.telemetry.TelemetryLogger;

class LinkListener extends SelectionAdapter {
    final boolean closeable;
    final BannerPanel panel;

    LinkListener(BannerPanel panel, boolean closeable) {
        this.panel = panel;
        this.closeable = closeable;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        try {
            // event.text holds the clicked anchor's href; URI.create throws
            // IllegalArgumentException for malformed text, which the catch below logs.
            URI url = URI.create(event.text);
            if ("studio3t-action".equals(url.getScheme())) {
                // A URI without a host makes this switch throw NullPointerException, which the
                // catch also logs.
                switch (url.getHost()) {
                    case "openLicenseManager":
                        PreferencesDialog.open(panel.getShell(), PreferencePageId.PROFILE_AND_LICENSE);
                        break;
                    case "openSqlConnectionManager":
                        AppWindow.getInstance().getMongoDbApp().manageSqlConnections();
                        break;
                    case "verifyEmailAddress":
                        boolean wasVerified = VerificationDialog.showVerificationDialog(panel.getShell(), "Team Sharing", "use Team Sharing", "Notification bar");
                        if (wasVerified) {
                            panel.dismiss(true);
                        }
                        break;
                    case "launchSurveyWebpage":
                        var accountDetails = LicenseHelper.getAccountDetails();
                        var appContext = AppInfo.getAppContext();
                        // Falls back to "NA" without account details and to "Trial" during a
                        // trial, otherwise the edition's display string.
                        String defaultEmailAddress = accountDetails != null ? accountDetails.getEmail() : "NA";
                        String defaultEdition = appContext.isTrial() ? "Trial" : appContext.getEdition().displayString();
                        String url2 = "https://survey.example/customer-survey#email=" + defaultEmailAddress + "&edition=" + defaultEdition;
                        Program.launch(url2);
                        break;
                    default:
                        // Unknown actions close the banner only when the panel has a close button;
                        // with closeable true they only reach the listeners.
                        if (!closeable) {
                            panel.dismiss(true);
                        }
                        break;
                }
                
                // Runs for every action host, including unknown ones and the ones handled above.
                panel.listeners.forEach((c) -> c.accept(url.getHost()));
            } else {
                TelemetryLogger.INSTANCE.logInAppBannerLinkClicked(panel.currentBanner().getGroup().toString(), event.text);
                Program.launch(event.text);
                // dismiss(true) removes the banner without storing its dismissal, so a later show
                // call brings it back.
                panel.dismiss(true);
            }
        } catch (Exception ex) {
            Logger.error(ex, "Unable to execute link message.");
        }
    }
}
