/*
 * Keeps the tab's record of expanded index rows up to date. On every expand or collapse in the
 * index tree it asks the owner to save the expanded indexes and then signals a state change, in
 * that order.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class IndexTreeListener implements ITreeViewerListener {

    final IndexManagerTab owner;

    IndexTreeListener(IndexManagerTab owner) {
        this.owner = owner;
    }

    public void treeCollapsed(TreeExpansionEvent event) {
        owner.saveExpandedIndexes();
        owner.stateChanged();
    }

    public void treeExpanded(TreeExpansionEvent event) {
        owner.saveExpandedIndexes();
        owner.stateChanged();
    }
}
