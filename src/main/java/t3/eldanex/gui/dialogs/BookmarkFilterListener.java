/*
 * Selection listener for the folder dropdown of a QueryManagerTree. It filters the owner's tree
 * viewer down to one bookmark folder, or clears the filter when the first entry is chosen.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.explorer.tree.TreeNode;
import t3.utils.gui.dialogs.MessageDialogs;

class BookmarkFilterListener extends SelectionAdapter {
    final QueryManagerTree owner;

    BookmarkFilterListener(QueryManagerTree treeparent) {
        super();
        owner = treeparent;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        // Entry 0 means no filter, so dropdown entry n maps to visible tree item n-1; for example,
        // selecting entry 3 picks visible item 2.
        if (owner.filterCombo.getSelectionIndex() > 0) {
            TreeNode treenode = null;
            try {
                treenode = owner.bookmarkTree.getVisibleItems().get(owner.filterCombo.getSelectionIndex() - 1);
            } catch (IndexOutOfBoundsException indexoutofboundsexception) {
                Logger.debug("Bookmark dropdown filter out of bound");
                MessageDialogs.showMessage(owner.getShell(), "Not Available", "The folder selected in the dropdown is not available.");
                return;
            }
            owner.treeViewer.setFilters(new ViewerFilter[] { new FolderFilter(this, treenode) });
        } else {
            owner.treeViewer.resetFilters();
        }
        // Refreshed on both paths, so that the tree shows the new filter state.
        owner.bookmarkTree.refresh();
    }

}
