/*
 * Opens the access wizard for one shared resource beside the main window, titled to manage or to
 * view access, and enables one dialog button only for admins.
 */
package app.sharing;

import app.eldanex.gui.AppWindow;
import t3.resource.ShareRole;
import t3.sharing.SharedResource;
import t3.utils.gui.wizards.Placement;

/**
 * Dialog for viewing or managing access to a SharedResource.
 */
public class ManageAccessDialog extends SharingWizardDialog {

    private final SharedResource share;

    public ManageAccessDialog(SharedResource share) {
        super(AppWindow.getShell(), new ManageAccessWizard(share), Placement.RIGHT, true, false, false);
        this.share = share;
        // canManage runs only after share is assigned, because it reads the share's permission.
        this.getWindow().setWindowTitle((canManage() ? "Manage access for " : "View access for ") + share.getName());
        setSize(580, 476);
    }

    private boolean canManage() {
        return share.getPermission() == ShareRole.ADMIN;
    }

    @Override
    public void create() {
        super.create();
        // The button is looked up after super.create, which builds the dialog's buttons.
        this.getButton(15).setEnabled(canManage());
    }
}
