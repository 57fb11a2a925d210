/*
 * Maps update events from UpdateManager to the dialogs that present them, and builds the title and
 * hint text for an available version. createUpdateDialog covers the four ready or scheduled
 * events, and createFailureDialog covers the three failure events. Each factory returns null for
 * any other event, and callers skip a null dialog. The text helpers accept only versions in strict
 * major.minor.patch form and return null for anything else.
 */
package app.utils.online.updates;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.banner.BannerSink;
import app.utils.AppInfo;
import t3.utils.gui.update.dialogs.DownloadMandatoryUpdateDialog;
import t3.utils.gui.update.dialogs.DownloadOptionalUpdateDialog;
import t3.utils.gui.update.dialogs.InstallMandatoryUpdateDialog;
import t3.utils.gui.update.dialogs.InstallOptionalUpdateDialog;
import t3.utils.gui.update.dialogs.UpdateAvailableLinkDialog;
import t3.utils.gui.update.dialogs.UpdateDialogBase;
import t3.utils.gui.update.dialogs.UpdateFailedDialog;
import t3.utils.gui.update.dialogs.UpdateServerUnreachableDialog;

public class UpdateDialogs {
    /**
     * The COMM events map to the optional-update dialogs and the NON_COMM events to the mandatory
     * ones. The SCHEDULED events, where the update is already downloaded, get install dialogs, and
     * the READY events get download dialogs.
     */
    public static UpdateDialogBase createUpdateDialog(UpdateManager um, UpdateStatus updateEvent,
            BannerSink notificationSink) {
        // The changelog is fetched before the switch, so it is downloaded even when the event
        // matches no case. On a download failure the text is empty or partial rather than an
        // exception.
        String changelog = um.downloadChangelog();
        UpdateDialogBase dialog = null;
        switch (updateEvent) {
        case UPDATE_SCHEDULED_COMM:
            dialog = new InstallOptionalUpdateDialog(um, changelog);
            break;
        case UPDATE_SCHEDULED_NON_COMM:
            dialog = new InstallMandatoryUpdateDialog(um, changelog);
            break;
        case UPDATE_READY_COMM:
            dialog = new DownloadOptionalUpdateDialog(um, changelog, notificationSink);
            break;
        case UPDATE_READY_NON_COMM:
            dialog = new DownloadMandatoryUpdateDialog(um, changelog, notificationSink);
            break;
        default:
            break;
        }
        return dialog;
    }

    public static Dialog createFailureDialog(UpdateManager um, UpdateStatus failureEvent, Shell shell) {
        Dialog dialog = null;
        switch (failureEvent) {
        case UPDATE_FAILED:
            dialog = new UpdateFailedDialog(shell);
            break;
        case FAILED_TO_REACH_UPDATE_SERVER:
            dialog = new UpdateServerUnreachableDialog(shell);
            break;
        case LICENSE_EXPIRED:
            // An expired license shows the link dialog with the last checked version, which is an
            // empty string if no update entry is held.
            dialog = new UpdateAvailableLinkDialog(shell, um.getAvailableVersion());
            break;
        default:
            break;
        }
        return dialog;
    }

    public static String BUG_FIX_HINT = "Click Review and update to view the details of important bug or security fixes."; //$NON-NLS-1$
    public static String FEATURE_HINT = "Click Review and update to view the details of new features, improvements, and security fixes."; //$NON-NLS-1$

    public static String getUpdateTitle(String newVersion) {
        if (isInvalidVersion(newVersion)) {
            return null;
        }

        return AppInfo.getDisplayName() + " " + newVersion + " is available"; //$NON-NLS-1$//$NON-NLS-2$
    }

    public static String getUpdateMessage(String newVersion) {
        if (isInvalidVersion(newVersion)) {
            return null;
        }

        // The third dot-separated part decides the hint. "2.5.0" gives "0" and so FEATURE_HINT,
        // while "2.5.1" gives BUG_FIX_HINT. The split cannot run short because the version has
        // already passed the three-part pattern.
        return newVersion.split("\\.")[2].equals("0") ? FEATURE_HINT : BUG_FIX_HINT; //$NON-NLS-1$
    }

    public static boolean isInvalidVersion(String newVersion) {
        // The null check comes first because matches would throw on null. String.matches needs the
        // whole string to fit, so "2.5" and "2.5.0-beta" are both invalid.
        return newVersion == null || newVersion.isEmpty() || !newVersion.matches("\\d+\\.\\d+\\.\\d+"); //$NON-NLS-1$
    }
}
