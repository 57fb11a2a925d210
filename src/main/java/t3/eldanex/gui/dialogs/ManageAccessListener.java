/*
 * Opens the sharing dialog for the resource currently shown in `FolderDetails` when its button is
 * selected.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.ManageAccessDialog;

class ManageAccessListener extends SelectionAdapter {
    final FolderDetails owner;

    ManageAccessListener(FolderDetails folderDetails) {
        this.owner = folderDetails;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Nothing happens when the folder details show no resource.
        if (owner.currentResource != null) {
            // The dialog is built fresh on each click from whatever `currentResource` holds at
            // that moment.
            ManageAccessDialog dlg = new ManageAccessDialog(owner.currentResource);
            dlg.open();
        }
    }
}
