package app.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.explorer.tree.ConnectionRoot;
import app.explorer.tree.NamedTreeNode;
import t3.sync.SharedFolder;

/**
 * Shows the connections of the shared folder chosen in the folder combo of the connection
 * manager; the first entry ("Show all folders") shows them all.
 */
class SharedFolderSelectListener extends SelectionAdapter {

    final ConnectionManagerView owner;

    SharedFolderSelectListener(final ConnectionManagerView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final int index = owner.folderCombo.getSelectionIndex();
        final List<SharedFolder> folders = FolderRegistry.getFolders();
        NamedTreeNode target = null;
        if (index > 0 && index <= folders.size()) {
            final String name = folders.get(index - 1).getName();
            for (ConnectionRoot root : owner.getModel().getRoots()) {
                if (name.equals(root.getName())) {
                    target = root;
                    break;
                }
            }
        }
        owner.getViewer().setFilters(target == null ? new ViewerFilter[0]
                : new ViewerFilter[] {new ConnectionFilter(this, target)});
        owner.updateMatchCount();
    }
}
