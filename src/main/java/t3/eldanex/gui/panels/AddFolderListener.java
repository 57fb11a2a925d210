package t3.eldanex.gui.panels;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.elderex.EldeRexApi;
import app.sharing.CreateSharedFolderWizard;
import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.common.license.verification.VerificationDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.SourceDialog;

/**
 * The My Resources pane's "Add a new shared folder" button: once Team Sharing is available to the
 * signed-in, verified user, the new shared folder wizard; the pane is refreshed after a folder was
 * created.
 */
class AddFolderListener extends SelectionAdapter {
    final ResourcesPanel owner;

    AddFolderListener(ResourcesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Shell shell = AppWindow.getShell();
        if (!AppInfo.isAvailable(shell, AppFeature.TEAM_SHARING)) {
            return;
        }
        if (!VerificationDialog.showVerificationDialog(shell, "Create shared folder", "create a shared folder", "Resource pane")) {
            if (!EldeRexApi.isAuthenticated()) {
                MessageDialogs.showMessage(shell, "Team Sharing not available",
                        "Team Sharing is currently only available to users of account-based licenses. Please sign in to an Examplesoft Account which has a license associated with it.",
                        false);
            }
            return;
        }
        if (new SourceDialog(shell, new CreateSharedFolderWizard()).open() == Window.OK) {
            owner.refreshResources();
        }
    }
}
