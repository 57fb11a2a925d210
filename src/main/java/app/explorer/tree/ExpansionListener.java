/*
 * Passes the key of each expanded or collapsed element to the owning view's expansion tracker,
 * which lets the view remember which nodes are open.
 */
package app.explorer.tree;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * Tracks expansion and collapsing of nodes
 */
class ExpansionListener implements ITreeViewerListener {
    final TreeViewBase treeView;

    ExpansionListener(TreeViewBase view) {
        treeView = view;
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        Object element = event.getElement();
        // Only elements that are ResourceKey instances are tracked, and events for any other
        // element are ignored.
        if (element instanceof ResourceKey) {
            ResourceKey key = (ResourceKey) element;
            treeView.expansionTracker.onCollapsed(key);
        }
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        Object element = event.getElement();
        if (element instanceof ResourceKey) {
            ResourceKey key = (ResourceKey) element;
            treeView.expansionTracker.onExpanded(key);
        }
    }
}
