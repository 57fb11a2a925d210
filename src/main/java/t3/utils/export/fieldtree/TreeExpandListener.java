/*
 * When an entry is expanded, updateCheckState is called for each of its direct children so the
 * rows that become visible show their current check states. Collapsing does nothing.
 */
package t3.utils.export.fieldtree;

import java.util.List;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class TreeExpandListener implements ITreeViewerListener {


    final FieldTreePanel panel;

    TreeExpandListener(FieldTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
    }

    @Override
    public void treeExpanded(final TreeExpansionEvent event) {
        for (TreeEntry child : (List<TreeEntry>)((TreeEntry)event.getElement()).getChildren()) {
            this.panel.updateCheckState(child);
        }
    }
}
