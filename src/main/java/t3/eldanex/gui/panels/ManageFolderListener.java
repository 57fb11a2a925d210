/*
 * Opens the members window for the folder selected in the owning panel's resource tree; does
 * nothing while that tree has not been built.
 */
package t3.eldanex.gui.panels;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.explorer.tree.SharedFolderRoot;

class ManageFolderListener extends SelectionAdapter
{
    final ResourcesPanel owner;

    ManageFolderListener(ResourcesPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if(owner.resourceTree != null)
        {
            // ResourcesPanel.updateManageButton enables this item only while getSelectedFolder
            // returns a folder, so a click normally finds one selected.
            SharedFolderRoot selectedFolder = owner.resourceTree.getSelectedFolder();
            owner.resourceTree.openFolderWindow(selectedFolder);
        }
    }
}
