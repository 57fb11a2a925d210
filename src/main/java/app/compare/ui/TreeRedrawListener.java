/*
 * Redraws the presenter's tree after each expand or collapse that its viewer reports. The event
 * itself is ignored, and the whole tree control is redrawn.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class TreeRedrawListener implements ITreeViewerListener {

    final ComparePresenter host;

    TreeRedrawListener(ComparePresenter host) {
        this.host = host;
    }

    public void treeCollapsed(TreeExpansionEvent event) {
        host.tree.redraw();
    }

    public void treeExpanded(TreeExpansionEvent event) {
        host.tree.redraw();
    }
}
