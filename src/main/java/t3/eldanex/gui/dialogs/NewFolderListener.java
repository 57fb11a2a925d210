/*
 * Creates a folder under the folder selected in the save-query dialog's folder tree. It then
 * refreshes the tree, relays out the composite and selects the new folder. Nothing happens when
 * there is no folder tree or no selection.
 */
package t3.eldanex.gui.dialogs;

import java.time.Instant;
import java.util.UUID;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.bookmarks.ItemManager;

class NewFolderListener extends SelectionAdapter {

    final Composite composite;
    final SaveQueryDialog owner;

    NewFolderListener(SaveQueryDialog saveQueryDialog, Composite composite) {
        this.owner = saveQueryDialog;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.folderTree != null) {
            if (owner.folderTree.getSelectedNode() != null) {
                final String name = "New Folder";
                UUID parentId = owner.folderIdOf(owner.folderTree.getSelectedNode());
                assert parentId != null;
                // The base name and parent id go to `owner.uniqueName`, and its return value
                // becomes the folder's name as is.
                String uniqueFolderName = owner.uniqueName(parentId, name);
                FolderEntry folder = new FolderEntry(uniqueFolderName, Instant.now());

                folder.setParentId(parentId);
                // The tree is refreshed, relaid out and updated only when `ItemManager` accepts
                // the item. Refreshing first lets `selectFolder` find the new folder's element in
                // the viewer.
                if (ItemManager.addItem(folder, false)) {
                    owner.folderTree.refresh();
                    composite.layout(true, true);
                    owner.folderTree.selectFolder(folder, true);
                }
            }
        }
    }
}
