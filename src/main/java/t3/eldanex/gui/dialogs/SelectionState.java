package t3.eldanex.gui.dialogs;

import java.util.List;

import app.explorer.tree.SavedQueryNode;

/**
 * What is selected in a saved-query table, for its toolbar: whether anything, exactly one entry,
 * a folder or read-only entries are selected.
 */
public class SelectionState {
    public final boolean hasSelection;
    public final boolean singleSelection;
    public final boolean folderSelected;
    public final boolean containsFolders;
    public final boolean readOnly;

    public SelectionState(List<SavedQueryNode> selected) {
        hasSelection = !selected.isEmpty();
        singleSelection = selected.size() == 1;
        folderSelected = singleSelection && selected.get(0).isFolder();
        containsFolders = selected.stream().anyMatch(SavedQueryNode::isFolder);
        readOnly = selected.stream().anyMatch(n -> n.getBookmark().isReadLock() || !n.isSelectable());
    }
}
