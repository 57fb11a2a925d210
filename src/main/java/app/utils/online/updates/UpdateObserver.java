/*
 * Turns the UpdateStatus values posted by UpdateManager into UI: a persistent notification for an
 * available update, and message dialogs, a banner or failure dialogs for the other outcomes. Each
 * notification is handled on the SWT UI thread through syncExec, so the posting thread, possibly a
 * download callback, waits until the handler returns. Dialog construction is delegated to
 * UpdateDialogs, and user choices flow back into the manager through update, scheduleUpdate and
 * skipThisVersion.
 */
package app.utils.online.updates;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.banner.BannerMessages;
import app.utils.AppInfo;
import app.utils.Lifecycle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.update.dialogs.UpdateDialogBase;
import t3.utils.gui.dialogs.notifications.Notification;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;

/**
 * Shows the notifications and dialogs for the update events posted by
 * {@link UpdateManager}.
 */
public class UpdateObserver implements Observer, Lifecycle {

    /**
     * The window supplies the editor folder that receives banners and acts as the sink passed to
     * the download dialogs.
     */
    private final AppWindow appWindow;

    public UpdateObserver(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Anything other than an UpdateStatus from an UpdateManager is ignored.
        if (!(arg instanceof UpdateStatus)) {
            return;
        }
        UpdateStatus event = (UpdateStatus) arg;

        if (!(o instanceof UpdateManager)) {
            return;
        }
        UpdateManager manager = (UpdateManager) o;

        // syncExec blocks the notifying thread until the handler finishes. A confirmation dialog
        // therefore holds the caller until the user answers.
        AppWindow.getShell()
                 .getDisplay()
                 .syncExec(() -> {
                     switch (event) {
                     case UPDATE_SCHEDULED_COMM:
                     case UPDATE_SCHEDULED_NON_COMM:
                     case UPDATE_READY_COMM:
                     case UPDATE_READY_NON_COMM:
                         handleUpdate(manager, event);
                         break;
                     case ALREADY_DOWNLOADING_UPDATE:
                         handleAlreadyDownloadingUpdate();
                         break;
                     case UPDATE_DOWNLOADED:
                         handleUpdateDownloaded(manager);
                         break;
                     case ALREADY_UP_TO_DATE:
                         handleAlreadyUpToDate();
                         break;
                     case UPDATE_FAILED:
                     case FAILED_TO_REACH_UPDATE_SERVER:
                     case LICENSE_EXPIRED:
                         handleFailure(manager, event);
                         break;
                     default:
                         break;
                     }
                 });
    }

    /**
     * Returns without showing anything when the manager holds no valid major.minor.patch version,
     * which includes the empty string returned when no entry is held.
     */
    private void handleUpdate(UpdateManager um, UpdateStatus event) {
        String newVersion = um.getAvailableVersion();

        if (UpdateDialogs.isInvalidVersion(newVersion)) {
            return;
        }

        String title = UpdateDialogs.getUpdateTitle(newVersion);
        String message = UpdateDialogs.getUpdateMessage(newVersion);

        if (title == null || message == null) {
            return;
        }

        String buttonText = "Review and update"; //$NON-NLS-1$
        Notification notification = new Notification(NotificationType.APP_UPDATE, title, message, buttonText,
                () -> openUpdateDialog(UpdateDialogs.createUpdateDialog(um, event, appWindow.getEditorFolder())));
        // The notification is marked persistent, which suggests it stays until the user acts on
        // it.
        notification.setPersistent(true);

        // Each event gets a fresh random UUID as its key. The manager's skipThisVersion is
        // registered with the notification as its callback, and it records the manager's current
        // version as skipped.
        NotificationCenter.instance.add(notification, UUID.randomUUID(), um::skipThisVersion);
    }

    private void handleFailure(UpdateManager um, UpdateStatus event) {
        openDialog(UpdateDialogs.createFailureDialog(um, event, AppWindow.getShell()));
    }

    private void handleUpdateDownloaded(UpdateManager um) {
        Shell shell = AppWindow.getShell();
        String title = "Update ready"; //$NON-NLS-1$
        String message = "The update has been successfully downloaded.\n\nWould you like to install it now? This will cause " //$NON-NLS-1$
                + AppInfo.getDisplayName() + " to restart.\n\n(If you select \"No\", the update will automatically be installed when you next start " //$NON-NLS-1$
                + AppInfo.getDisplayName() + ".)"; //$NON-NLS-1$
        // Answering yes installs now and closes the window. Answering no sets updateOnNextStartup,
        // so the next automatic check runs the STARTUP download and install.
        if (MessageDialogs.confirm(shell, title, message)) {
            um.update();
        } else {
            um.scheduleUpdate();
        }
    }

    private void handleAlreadyUpToDate() {
        Shell shell = AppWindow.getShell();
        String title = "Already up to date"; //$NON-NLS-1$
        String message = AppInfo.getDisplayName() + " is already up to date."; //$NON-NLS-1$
        MessageDialogs.showInfo(shell, title, message);
    }

    private void handleAlreadyDownloadingUpdate() {
        appWindow.getEditorFolder()
                 .show(BannerMessages.alreadyDownloadingBanner());
    }

    /**
     * A null dialog, returned for unmapped events, is silently skipped. openDialog applies the
     * same rule to failure dialogs.
     */
    private void openUpdateDialog(UpdateDialogBase dialog) {
        if (dialog != null) {
            dialog.open();
        }
    }

    private void openDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.open();
        }
    }
}
